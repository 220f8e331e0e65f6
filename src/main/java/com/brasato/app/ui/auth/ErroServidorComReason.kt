package com.brasato.app.ui.auth

import kotlinx.serialization.Serializable

/**
 * Corpo de erro do servidor que traz o motivo em `reason`.
 */
@Serializable
internal data class ErroServidorComReason(
    val reason: String? = null,
)
