/*
 * Holds two busy flags and two optional messages, which default to false and null.
 */
package com.brasato.app.ui.auth

data class VerifyEmailUiState(val verificando: Boolean = false, val erro: String? = null, val reenviando: Boolean = false, val mensagemReenvio: String? = null)
