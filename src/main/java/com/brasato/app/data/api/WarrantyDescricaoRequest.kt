package com.brasato.app.data.api

import kotlinx.serialization.Serializable

/**
 * Opens a warranty request with the user's description of the problem.
 */
@Serializable
data class WarrantyDescricaoRequest(val descricao: String)
