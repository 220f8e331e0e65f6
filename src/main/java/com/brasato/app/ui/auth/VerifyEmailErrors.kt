/*
 * Turns a failed verification or resend exception into a Portuguese message for the user.
 */
package com.brasato.app.ui.auth

import java.io.IOException
import retrofit2.HttpException

/**
 * Network errors match first, and any HTTP error status is reported as a wrong or expired code.
 */
fun mensagemDeFalhaVerificacao(e: Exception): String = when (e) {
    is IOException -> "Sem conexão com a internet."
    is HttpException -> "Código inválido ou expirado. Confira e tente de novo."
    else -> "Não foi possível confirmar o código. Tente de novo."
}
