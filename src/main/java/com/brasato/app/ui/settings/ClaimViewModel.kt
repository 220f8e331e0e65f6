/*
 * Redeems an authorization code and exposes its progress as a state flow. `resgatar` marks the
 * state as in progress, sends the normalized document and code to the API, then stores either the
 * linked tool count or a mapped error message. `limpar` resets everything to the defaults.
 */
package com.brasato.app.ui.settings

import com.brasato.app.data.api.AlltimeApi
import com.brasato.app.data.api.ClaimRequest
import com.brasato.app.data.model.normalizeClaimCode
import com.brasato.app.data.model.normalizeDocumento
import com.brasato.app.ui.auth.mensagemDeFalhaClaim

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ClaimViewModel(private val api: AlltimeApi) {
    private val _state = MutableStateFlow(ClaimUiState())
    val state: StateFlow<ClaimUiState> = _state.asStateFlow()

    /**
     * Normaliza documento e código com [normalizeDocumento] e
     * [normalizeClaimCode] antes de enviar o resgate.
     *
     * Falha mapeada por [mensagemDeFalhaClaim].
     */
    suspend fun resgatar(documentoDigitado: String, codigoDigitado: String) {
        // Clearing `erro` and `itensVinculados` up front means a repeated call never shows the
        // previous outcome while the new request runs.
        _state.value = _state.value.copy(
            resgatando = true,
            erro = null,
            itensVinculados = null,
        )
        try {
            val response = api.claim(
                ClaimRequest(
                    documentoDigitado.normalizeDocumento(),
                    codigoDigitado.normalizeClaimCode(),
                ),
            )
            // `erro` stays null here because it was cleared at the start.
            _state.value = _state.value.copy(
                resgatando = false,
                itensVinculados = response.claimed,
            )
        } catch (e: CancellationException) {
            // Cancelamento normal do lifecycle — nunca virar um estado de
            // erro na tela.
            throw e
        } catch (e: Exception) {
            // `itensVinculados` stays null from the reset above, so only the error is visible.
            _state.value = _state.value.copy(
                resgatando = false,
                erro = mensagemDeFalhaClaim(e),
            )
        }
    }

    /**
     * Uses a fresh default state, dropping any error, result or in-progress flag.
     */
    fun limpar() {
        _state.value = ClaimUiState()
    }
}
