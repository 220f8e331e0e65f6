package com.brasato.app.ui.auth

/** Conta criada (ou login recusado) que ainda precisa confirmar o e-mail; a senha faz o login automático. */
data class PendingVerification(val email: String, val password: String)
