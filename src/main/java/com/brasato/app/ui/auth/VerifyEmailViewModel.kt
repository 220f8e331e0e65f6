package com.brasato.app.ui.auth

import com.brasato.app.data.api.AlltimeApi
import com.brasato.app.data.api.CONSENT_VERSION
import com.brasato.app.data.api.ConsentRequest
import com.brasato.app.data.api.LoginRequest
import com.brasato.app.data.api.ResendVerificationRequest
import com.brasato.app.data.api.VerifyEmailRequest
import com.brasato.app.data.store.TokenStore
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class VerifyEmailViewModel(
    private val api: AlltimeApi,
    private val tokens: TokenStore,
    val pending: PendingVerification,
) {
    private val _state = MutableStateFlow(VerifyEmailUiState())
    val state: StateFlow<VerifyEmailUiState> = _state.asStateFlow()

    /**
     * Confirma o código e, em caso de sucesso, autentica o usuário automaticamente.
     * Devolve `true` se a conta foi verificada E a sessão iniciada com sucesso,
     * `false` se a verificação passou mas o login automático falhou,
     * ou `null` se a verificação em si falhou (`erro`).
     */
    suspend fun confirmar(codigoDigitado: String): Boolean? {
        // Clears the previous erro and mensagem so a new attempt never shows stale feedback.
        _state.value = _state.value.copy(verificando = true, erro = null, mensagemReenvio = null)
        return try {
            api.verifyEmail(VerifyEmailRequest(pending.email, codigoDigitado.trim()))
            // Reached only after verification succeeds. autoLogin does not throw except on
            // cancellation, so a login failure returns false without setting erro.
            val autenticado = autoLogin()
            _state.value = _state.value.copy(verificando = false)
            autenticado
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            _state.value = _state.value.copy(verificando = false, erro = mensagemDeFalhaVerificacao(e))
            null
        }
    }

    /** Devolve `true` se o login funcionou e os tokens foram salvos, `false` se falhou. */
    private suspend fun autoLogin(): Boolean {
        return try {
            val resp = api.login(LoginRequest(pending.email, pending.password))
            // Tokens are stored only after login returns, and a failure while saving also yields
            // false.
            tokens.save(resp.accessToken, resp.refreshToken)
            // Signed in now, so the consent to the policy accepted at sign-up can be recorded.
            registrarConsentimentoBestEffort()
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            false
        }
    }

    /** Registra o consentimento (best-effort). */
    private suspend fun registrarConsentimentoBestEffort() {
        try {
            api.consent(ConsentRequest(CONSENT_VERSION))
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // Best-effort: falhas são ignoradas.
        }
    }

    /** Devolve o cooldown retornado pelo servidor, ou 120s se não for positivo; `null` em caso de falha. */
    suspend fun reenviar(): Int? {
        _state.value = _state.value.copy(reenviando = true, erro = null, mensagemReenvio = null)
        return try {
            val resp = api.resendVerification(ResendVerificationRequest(email = pending.email))
            _state.value = _state.value.copy(
                reenviando = false,
                mensagemReenvio = "Se houver uma conta pendente para este e-mail, um novo código foi enviado.",
            )
            // Zero or negative falls back to 120; for example, -5 becomes 120 and 30 stays 30.
            resp.retryAfterSec.takeIf { it > 0 } ?: 120
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            _state.value = _state.value.copy(reenviando = false, erro = mensagemDeFalhaVerificacao(e))
            null
        }
    }
}
