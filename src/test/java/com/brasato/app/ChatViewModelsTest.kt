/*
 * Exercises WarrantyChatViewModel and ToolChatViewModel directly. Each suspending method runs
 * inside runBlocking, and state.value is read afterwards, so every assertion sees the state left
 * once the call has returned. Each API object delegates AlltimeApi to a dynamic proxy and
 * overrides only the calls its case needs; any other call reaches the proxy and throws
 * UnsupportedOperationException. The offline case gives two FileOfflineCache instances the same
 * temporary directory, so what the online view model leaves there is what the failing one falls
 * back on.
 */
package com.brasato.app

import com.brasato.app.data.api.AlltimeApi
import com.brasato.app.data.api.AskRequest
import com.brasato.app.data.api.WarrantyDescricaoRequest
import com.brasato.app.data.api.WarrantyTextoRequest
import com.brasato.app.data.model.AskToolResponse
import com.brasato.app.data.model.ToolQuestion
import com.brasato.app.data.model.ToolQuestionsResponse
import com.brasato.app.data.model.WarrantyMessage
import com.brasato.app.data.model.WarrantyMessagesResponse
import com.brasato.app.data.model.WarrantyRequest
import com.brasato.app.data.model.WarrantyRequestsResponse
import com.brasato.app.data.store.FileOfflineCache
import com.brasato.app.ui.chat.ToolChatViewModel
import com.brasato.app.ui.chat.WarrantyChatViewModel
import java.io.IOException
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** Ramos dos view models dos chats, com uma API falsa (só as chamadas que cada caso usa). */
class ChatViewModelsTest {
    /**
     * Gives each test its own directory, removed afterwards, so cached lists never carry over from
     * one test to another.
     */
    @get:Rule val pasta = TemporaryFolder()

    /**
     * Every method of this proxy throws with the method's name as the message, so an unexpected
     * API call fails the test and names itself.
     */
    private val naoUsada = Proxy.newProxyInstance(AlltimeApi::class.java.classLoader, arrayOf(AlltimeApi::class.java)) { _, m, _ ->
        throw UnsupportedOperationException(m.name)
    } as AlltimeApi

    private val semConexao = "Sem conexão com a internet. Tente de novo quando voltar."

    /**
     * Tool t1 has three requests: w1 resolved, w3 in service and w4 open. The first test expects
     * w3, so the resolved one is skipped and w3 wins over the later w4. t3 has only a refused
     * request, and t9 has none at all.
     */
    private val lista = WarrantyRequestsResponse(listOf(
        WarrantyRequest("w1", "GAR-1", "t1", status = "resolvida"),
        WarrantyRequest("w2", "GAR-2", "t2", status = "aberta"),
        WarrantyRequest("w3", "GAR-3", "t1", status = "em_atendimento"),
        WarrantyRequest("w4", "GAR-4", "t1", status = "aberta"),
        WarrantyRequest("w5", "GAR-5", "t3", status = "recusada"),
    ))

    /** Responde a lista e as mensagens; enviar e abrir falham sem rede. */
    private val apiGarantia = object : AlltimeApi by naoUsada {
        override suspend fun warrantyRequests() = lista
        // The message text carries the request id, so an assertion on "olá w3" proves which
        // request's messages were fetched.
        override suspend fun warrantyMessages(id: String) = WarrantyMessagesResponse(listOf(WarrantyMessage("m-$id", "loja", "olá $id")))
        override suspend fun sendWarrantyMessage(id: String, body: WarrantyTextoRequest): WarrantyMessage = throw IOException()
        override suspend fun createWarrantyRequest(id: String, body: WarrantyDescricaoRequest): WarrantyRequest = throw IOException()
    }

    /**
     * Only the list call is defined here, and it fails the way a dropped connection does.
     */
    private val apiSemRede = object : AlltimeApi by naoUsada {
        override suspend fun warrantyRequests(): WarrantyRequestsResponse = throw IOException()
    }

    @Test fun escolheASolicitacaoDaFerramentaQueEstaAbertaOuEmAtendimento() = runBlocking {
        val vm = WarrantyChatViewModel(apiGarantia, "t1")
        vm.carregarInicial()
        assertEquals("w3", vm.state.value.request?.id)
        assertEquals(listOf("olá w3"), vm.state.value.mensagens.map { it.texto })
        assertEquals(false, vm.state.value.carregandoInicial)

        // Só recusada: nenhuma aberta, e nada de mensagens.
        val semAberta = WarrantyChatViewModel(apiGarantia, "t3")
        // A refused request does not count as open, so request stays null and the message list
        // stays empty.
        semAberta.carregarInicial()
        assertNull(semAberta.state.value.request)
        assertTrue(semAberta.state.value.mensagens.isEmpty())
    }

    /**
     * The draft " Segue a foto. " comes back trimmed after the failed send, and the sending flag
     * is cleared. The list still holds only the loaded greeting, so no unsent bubble is left
     * behind.
     */
    @Test fun rascunhoDaGarantiaFicaQuandoEnviarOuAbrirFalha() = runBlocking {
        val vm = WarrantyChatViewModel(apiGarantia, "t1")
        vm.carregarInicial()
        vm.atualizarRascunho(" Segue a foto. ")
        vm.enviar()
        with(vm.state.value) {
            assertEquals("Segue a foto.", rascunho)
            assertEquals(false, enviando)
            assertEquals(semConexao, erro)
            assertEquals(listOf("olá w3"), mensagens.map { it.texto })
        }

        // t9 has no request in the list, so abrir goes through createWarrantyRequest, which
        // throws. The request stays null and the draft survives for another try.
        val nova = WarrantyChatViewModel(apiGarantia, "t9")
        nova.carregarInicial()
        nova.atualizarRascunho("O visor apagou.")
        nova.abrir()
        with(nova.state.value) {
            assertNull(request)
            assertEquals("O visor apagou.", rascunho)
            assertEquals(false, enviando)
            assertEquals(semConexao, erro)
        }
    }

    /**
     * The first view model loads online into dir. The second one's list call throws, yet it still
     * picks w3 from that file, reports the connection error and ends its initial load.
     */
    @Test fun semRedeUsaAUltimaListaGuardadaEmArquivo() = runBlocking {
        val dir = pasta.newFolder("offline-cache")
        WarrantyChatViewModel(apiGarantia, "t1", FileOfflineCache(dir)).carregarInicial()

        val offline = WarrantyChatViewModel(apiSemRede, "t1", FileOfflineCache(dir))
        offline.carregarInicial()
        with(offline.state.value) {
            assertEquals("w3", request?.id)
            assertEquals(semConexao, erro)
            assertEquals(false, carregandoInicial)
        }

        // Sem nada guardado: nenhuma solicitação, só o erro.
        val vazio = WarrantyChatViewModel(apiSemRede, "t1", FileOfflineCache(pasta.newFolder("vazio")))
        // An empty cache folder yields no request, only the same error.
        vazio.carregarInicial()
        assertNull(vazio.state.value.request)
        assertEquals(semConexao, vazio.state.value.erro)
    }

    /**
     * After a failed question, ToolChatViewModel restores the trimmed draft, clears enviando, sets
     * the error and keeps the one question that carregarHistorico loaded.
     */
    @Test fun perguntaQueFalhaDevolveORascunhoEMantemOHistorico() = runBlocking {
        val api = object : AlltimeApi by naoUsada {
            override suspend fun toolQuestions(id: String) =
                ToolQuestionsResponse(listOf(ToolQuestion("q1", "Quando calibrar?", "A cada 12 meses.", "calibracao")))
            override suspend fun askTool(id: String, body: AskRequest): AskToolResponse = throw IOException()
        }
        val vm = ToolChatViewModel(api, "t1")
        vm.carregarHistorico()
        vm.atualizarRascunho("Qual a garantia? ")
        vm.enviar()
        with(vm.state.value) {
            assertEquals("Qual a garantia?", rascunho)
            assertEquals(false, enviando)
            assertEquals(semConexao, erro)
            assertEquals(listOf("q1"), perguntas.map { it.id })
        }
    }
}
