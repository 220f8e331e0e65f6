package com.brasato.app.ui.auth

/**
 * Every default describes the idle screen: nothing running, no errors shown, no pending e-mail
 * verification.
 */
data class LoginUiState(
    val entrando: Boolean = false,
    val erro: String? = null,
    /**
     * Verificação de compra em curso; `erroVerificacao` guarda a falha dessa
     * verificação.
     */
    val verificandoCompra: Boolean = false,
    val erroVerificacao: String? = null,
    /**
     * Verificação de e-mail pendente da conta, quando o login exige
     * confirmar o e-mail.
     */
    val precisaVerificarEmail: PendingVerification? = null,
)
