/*
 * Keeps a tool's question chat as one immutable state flow, and each method replaces it with an
 * updated copy. carregarHistorico fetches the question list from the API, atualizarRascunho stores
 * the typed text, and enviar posts the trimmed draft and appends the reply. Both suspend calls
 * clear the error first, rethrow cancellation and turn any other exception into a user-facing
 * message.
 */
package com.brasato.app.ui.chat

import com.brasato.app.data.api.AlltimeApi
import com.brasato.app.data.api.AskRequest
import com.brasato.app.data.model.ToolQuestion
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Chat de perguntas sobre uma ferramenta: carrega o histórico e envia perguntas novas.
 */
class ToolChatViewModel(
    private val api: AlltimeApi,
    private val toolId: String,
) {

    private val _state = MutableStateFlow(ToolChatUiState())
    val state: StateFlow<ToolChatUiState> = _state.asStateFlow()

    suspend fun carregarHistorico() {
        _state.value = _state.value.copy(carregando = true, erro = null)
        try {
            val resposta = api.toolQuestions(toolId)
            _state.value = _state.value.copy(
                carregando = false,
                perguntas = resposta.questions,
            )
        } catch (e: CancellationException) {
            // Rethrowing cancellation lets the coroutine stop instead of showing it as a load
            // failure.
            throw e
        } catch (e: Exception) {
            _state.value = _state.value.copy(carregando = false, erro = mensagemDeFalha(e))
        }
    }

    fun atualizarRascunho(texto: String) {
        _state.value = _state.value.copy(rascunho = texto)
    }

    suspend fun enviar() {
        val pergunta = _state.value.rascunho.trim()
        // The enviando flag blocks a second send while one is in flight, and a draft of only
        // spaces trims to empty and is ignored.
        if (pergunta.isEmpty() || _state.value.enviando) return

        // Limpa o rascunho e marca o envio em andamento
        _state.value = _state.value.copy(rascunho = "", enviando = true, erro = null)

        try {
            val resposta = api.askTool(toolId, AskRequest(question = pergunta))
            // The new entry gets a locally generated random id and no creation time.
            val nova = ToolQuestion(
                id = UUID.randomUUID().toString(),
                question = resposta.question,
                answer = resposta.answer,
                category = resposta.category,
                createdAt = null,
            )
            // The list is read again after the call returns, so anything that replaced it during
            // the wait is kept.
            _state.value = _state.value.copy(
                perguntas = _state.value.perguntas + nova,
                enviando = false,
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            _state.value = _state.value.copy(
                rascunho = pergunta, // devolve o texto pra não perder
                enviando = false,
                erro = mensagemDeFalha(e),
            )
        }
    }

    /**
     * An IOException gets the connection message, and every other exception gets the generic one.
     */
    private fun mensagemDeFalha(e: Exception): String =
        if (e is IOException) "Sem conexão com a internet. Tente de novo quando voltar."
        else "Não foi possível completar a operação. Tente de novo."
}
