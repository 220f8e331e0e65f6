/*
 * Keeps the warranty chat screen state for one tool and updates it from suspend calls to the
 * remote API. carregarInicial fetches the request list, saves it to the offline cache and selects
 * the first open request for toolId; if one exists, it then loads that request's messages. If the
 * fetch fails, it reads the cached list instead. abrir creates a request from the draft, and
 * enviar posts the draft as a message. Every method replaces the single state value through copy,
 * rethrows cancellation, and turns any other exception into a user-facing message.
 */
package com.brasato.app.ui.chat

import com.brasato.app.data.api.AlltimeApi
import com.brasato.app.data.api.WarrantyDescricaoRequest
import com.brasato.app.data.api.WarrantyTextoRequest
import com.brasato.app.data.model.WarrantyRequestsResponse
import com.brasato.app.data.store.InMemoryOfflineCache
import com.brasato.app.data.store.OfflineCache
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class WarrantyChatViewModel(
    private val api: AlltimeApi,
    private val toolId: String,
    private val offline: OfflineCache = InMemoryOfflineCache(),
) {

    private companion object {
        /** Chave do cache offline dos atendimentos. */
        @Deprecated("Use projection em vez de cache cru")
        const val CHAVE_ATENDIMENTOS = "warranty-requests"
    }

    private val _state = MutableStateFlow(WarrantyChatUiState())
    val state: StateFlow<WarrantyChatUiState> = _state.asStateFlow()

    fun atualizarRascunho(texto: String) {
        _state.value = _state.value.copy(rascunho = texto)
    }

    suspend fun carregarInicial() {
        _state.value = _state.value.copy(carregandoInicial = true, erro = null)
        try {
            // This local val shadows the api property, so from the next line on api means the
            // fetched response.
            val api = api.warrantyRequests()
            // A failed cache write is swallowed here, so it cannot push a successful fetch into
            // the offline fallback below.
            runCatching { offline.save(CHAVE_ATENDIMENTOS, api, WarrantyRequestsResponse.serializer()) }
            val atual = api.requests.firstOrNull { it.toolId == toolId && it.isOpen }
            _state.value = _state.value.copy(carregandoInicial = false, request = atual)
            if (atual != null) carregarMensagens()
        } catch (e: CancellationException) {
            throw e
        } catch (t: Exception) {
            // Sem rede: recorre à última lista de atendimentos guardada no cache offline.
            val cache = offline.load(CHAVE_ATENDIMENTOS, WarrantyRequestsResponse.serializer())
            // Yields null when nothing was cached or no cached request is open for this tool.
            val atual = cache?.valor?.requests?.firstOrNull { it.toolId == toolId && it.isOpen }
            _state.value = _state.value.copy(
                carregandoInicial = false,
                request = atual ?: _state.value.request,
                erro = mensagemDeFalha(t),
            )
        }
    }

    suspend fun carregarMensagens() {
        // Without a selected request there is nothing to load, and the state is left unchanged.
        val id = _state.value.request?.id ?: return
        _state.value = _state.value.copy(carregandoMensagens = true, erro = null)
        try {
            val historico = api.warrantyMessages(id)
            _state.value = _state.value.copy(
                mensagens = historico.messages,
                carregandoMensagens = false,
            )
        } catch (e: CancellationException) {
            throw e
        } catch (t: Exception) {
            _state.value = _state.value.copy(carregandoMensagens = false, erro = mensagemDeFalha(t))
        }
    }

    /** O cliente abre a solicitação de garantia descrevendo o problema. */
    suspend fun abrir() {
        val descricao = _state.value.rascunho.trim()
        // A blank draft or a send already in flight makes this a no-op, which prevents double
        // submission.
        if (descricao.isEmpty() || _state.value.enviando) return
        _state.value = _state.value.copy(enviando = true, erro = null)
        try {
            val aberta = api.createWarrantyRequest(toolId, WarrantyDescricaoRequest(descricao))
            _state.value = _state.value.copy(
                request = aberta.copy(descricao = descricao),
                rascunho = "",
                enviando = false,
            )
        } catch (e: CancellationException) {
            throw e
        } catch (t: Exception) {
            _state.value = _state.value.copy(enviando = false, erro = mensagemDeFalha(t))
        }
    }

    suspend fun enviar() {
        val id = _state.value.request?.id ?: return
        val texto = _state.value.rascunho.trim()
        if (texto.isEmpty() || _state.value.enviando) return
        // The draft is cleared before the call so the input empties right away.
        _state.value = _state.value.copy(rascunho = "", enviando = true, erro = null)
        try {
            val enviada = api.sendWarrantyMessage(id, WarrantyTextoRequest(texto))
            _state.value = _state.value.copy(mensagens = _state.value.mensagens + enviada, enviando = false)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Exception) {
            // The trimmed text is put back as the draft so a failed send does not lose what the
            // user typed.
            _state.value = _state.value.copy(rascunho = texto, enviando = false, erro = mensagemDeFalha(t))
        }
    }

    /**
     * Only IOException gets the connectivity message. Any other exception gets the generic retry
     * text.
     */
    private fun mensagemDeFalha(erro: Exception): String =
        if (erro is IOException) "Sem conexão com a internet. Tente de novo quando voltar."
        else "Não foi possível completar a operação. Tente de novo."
}
