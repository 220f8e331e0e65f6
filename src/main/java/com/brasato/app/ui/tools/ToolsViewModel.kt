package com.brasato.app.ui.tools

import com.brasato.app.data.api.AlltimeApi
import com.brasato.app.data.model.PortfolioValueResponse
import com.brasato.app.data.store.CacheFreshness
import com.brasato.app.data.store.InMemoryOfflineCache
import com.brasato.app.data.store.OfflineCache
import com.brasato.app.data.store.ToolsCache
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Estado da lista de ferramentas do usuário com fallback ao cache local
 * em caso de falha.
 */
class ToolsViewModel(
    private val api: AlltimeApi,
    private val cache: ToolsCache,
    private val offline: OfflineCache = InMemoryOfflineCache(),
) {
    private val _state = MutableStateFlow(ToolsUiState())
    val state: StateFlow<ToolsUiState> = _state.asStateFlow()

    /** Carrega a lista remota; em falha usa o cache persistido. */
    suspend fun carregar() {
        _state.value = _state.value.copy(carregando = true, erro = null)
        try {
            val resposta = api.tools()
            // A failed save only leaves the older cache behind; this response is still shown.
            runCatching { cache.save(resposta.tools) }
            _state.value = _state.value.copy(
                carregando = false,
                ferramentas = resposta.tools,
                erro = null,
                mostrandoCache = false,
            )
        } catch (erro: CancellationException) {
            // Cancellation is rethrown so a cancelled load never falls into the cache fallback
            // below.
            throw erro
        } catch (erro: Exception) {
            // Falha: reaproveita o último catálogo salvo no próprio aparelho.
            val semRede = erro is IOException
            val emCache = cache.load()
            // With an empty cache the list becomes empty and mostrandoCache stays false.
            _state.value = _state.value.copy(
                carregando = false,
                ferramentas = emCache,
                erro = CacheFreshness.mensagem(
                    semRede,
                    temCache = emCache.isNotEmpty(),
                    salvoEm = cache.savedAt(),
                ),
                mostrandoCache = emCache.isNotEmpty(),
            )
        }
    }

    /**
     * Carrega o valor total do portfolio do usuário em BRL a partir da API.
     * Em falha, usa o cache offline ou mantém o último valor conhecido
     * e marca o estado como desatualizado.
     */
    suspend fun carregarValorTotal() {
        try {
            val resposta = api.portfolioValue()
            // A failed save only leaves the older cache behind; this total is still shown.
            runCatching { offline.save(CHAVE_VALOR_TOTAL, resposta, PortfolioValueResponse.serializer()) }
            _state.value = _state.value.copy(
                valorTotalBrl = resposta.totalBrl,
                valorTotalDesatualizado = resposta.totalBrl == null,
                valorTotalItens = resposta.items,
            )
        } catch (erro: CancellationException) {
            throw erro
        } catch (erro: Exception) {
            // Falha: tenta o cache offline; se não houver, mantém o último valor conhecido.
            val emCache = offline.load(CHAVE_VALOR_TOTAL, PortfolioValueResponse.serializer())?.valor
            // Without a cached entry, the previous total and items are kept but still flagged as
            // outdated.
            _state.value = _state.value.copy(
                valorTotalBrl = emCache?.totalBrl ?: _state.value.valorTotalBrl,
                valorTotalDesatualizado = true,
                valorTotalItens = emCache?.items ?: _state.value.valorTotalItens,
            )
        }
    }

    private companion object {
        const val CHAVE_VALOR_TOTAL = "portfolio-value"
    }
}
