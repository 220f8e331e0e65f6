/*
 * Serializable payload with the same two required string fields as ClaimCheckRequest: documento
 * and codigo.
 */
package com.brasato.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ClaimRequest(val documento: String, val codigo: String)
