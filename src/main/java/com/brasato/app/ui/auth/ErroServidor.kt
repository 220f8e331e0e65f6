package com.brasato.app.ui.auth

import kotlinx.serialization.Serializable

/**
 * Corpo de erro genérico devolvido pelo servidor, com a mensagem em `message`.
 */
@Serializable
internal data class ErroServidor(
    val message: String? = null,
)
