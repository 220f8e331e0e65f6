package com.brasato.app.ui.settings

import com.brasato.app.data.api.AlltimeApi
import com.brasato.app.data.store.InMemoryOfflineCache
import com.brasato.app.data.store.OfflineCache
import com.brasato.app.data.store.TokenStore
import com.brasato.app.data.store.ToolsCache

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * State lives only in memory; nothing loaded here is persisted.
 */
class SettingsViewModel(
    private val api: AlltimeApi,
    private val tokens: TokenStore,
    private val cache: ToolsCache,
    // Opcional; sem ele usa um cache offline em memória.
    private val offline: OfflineCache = InMemoryOfflineCache(),
) {
    private val _state = MutableStateFlow(SettingsUiState())
    val state: StateFlow<SettingsUiState> = _state.asStateFlow()

    /**
     * Carrega `/me` pra mostrar nome e e-mail do usuário na aba Ajustes. Não
     * persiste nada.
     */
    suspend fun carregar() {
        // Only the error is cleared: nome and email from an earlier load stay visible while
        // reloading, and also after a failed reload.
        _state.value = _state.value.copy(carregando = true, erro = null)
        try {
            val response = api.me()
            _state.value = _state.value.copy(
                carregando = false,
                nome = response.nome,
                email = response.email,
                status = response.status,
                erro = null,
            )
        } catch (e: CancellationException) {
            // Cancelamento normal do lifecycle da coroutine — nunca virar um
            // estado de erro na tela.
            throw e
        } catch (e: Exception) {
            // Qualquer outra falha vira mensagem de erro genérica.
            _state.value = _state.value.copy(
                carregando = false,
                erro = "Não foi possível carregar seus dados.",
            )
        }
    }

    /**
     * "Sair": só apaga o estado local (token, cache de ferramentas e cache
     * offline) — NÃO se chama nenhum endpoint de backend.
     */
    fun sair() {
        // Only local state is cleared: token, tools cache and offline cache. _state is untouched,
        // so nome and email stay in the flow until carregar runs again.
        tokens.clear()
        cache.clear()
        // Zera o cache offline também.
        offline.clear()
    }
}
