package com.brasato.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import com.brasato.app.data.model.WarrantyMessage
import com.brasato.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Os chats da ferramenta (IA e garantia), pela MainActivity contra o stub. */
class ChatTest : AppTest() {
    private val fluke = "Fluke 87V" // p1-2: compra da loja, com histórico de perguntas e sem garantia acionada
    private val trena = "GLM 50-27 C" // p1-1: compra da loja com a solicitação aberta GAR-2026-0001
    private val descricaoTrena = "A trena não liga depois da última recarga."

    /** Da lista, abre a ferramenta e toca a ação do detalhe (rolando a lista até ela). */
    private fun abrirAcao(ferramenta: String, acao: String) {
        entrar()
        rolarETocar(ferramenta)
        rolarETocar(acao)
    }

    /** Rola a lista da tela até o item com [texto] (esperando que ele exista). */
    private fun rolarAte(texto: String) {
        val lista = hasScrollToNodeAction()
        compose.waitUntil(15_000) {
            compose.onAllNodes(lista).fetchSemanticsNodes().isNotEmpty() &&
                runCatching { compose.onAllNodes(lista)[0].performScrollToNode(hasText(texto, substring = true)) }.isSuccess
        }
    }

    private fun rolarETocar(texto: String) {
        rolarAte(texto)
        tocar(texto)
    }

    private fun tocarIcone(descricao: String) {
        val alvo = hasContentDescription(descricao) and hasClickAction()
        compose.waitUntil(15_000) { compose.onAllNodes(alvo).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(alvo)[0].performClick()
    }

    /** O botão de voltar do chat de garantia não tem rótulo: é o único clicável sem texto nem descrição. */
    private fun tocarVoltar() {
        val semRotulo = hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text) and
            SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription) and
            SemanticsMatcher.keyNotDefined(SemanticsProperties.EditableText)
        compose.onAllNodes(semRotulo)[0].performClick()
    }

    /** Espera um balão (texto que não é o campo de digitação). */
    private fun esperarBalao(texto: String): SemanticsNodeInteraction {
        val alvo = hasText(texto, substring = true) and SemanticsMatcher.keyNotDefined(SemanticsProperties.EditableText)
        compose.waitUntil(15_000) { compose.onAllNodes(alvo, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        return compose.onAllNodes(alvo, useUnmergedTree = true)[0]
    }

    private fun sumir(texto: String) = compose.waitUntil(15_000) {
        compose.onAllNodes(hasText(texto, substring = true)).fetchSemanticsNodes().isEmpty()
    }

    /** Segura todas as respostas do stub enquanto [bloco] roda. */
    private fun segurandoServidor(bloco: () -> Unit) {
        val trava = StubServer::class.java.getDeclaredField("lock").apply { isAccessible = true }.get(stub)
        synchronized(trava) { bloco() }
    }

    @Test fun chatIaCarregaOHistorico() {
        abrirAcao(fluke, "Perguntar (IA)")
        esperar("Quando devo calibrar?")
        esperar("Calibração recomendada a cada 12 meses em laboratório RBC.")
    }

    @Test fun perguntarMostraDigitandoEDepoisAResposta() {
        abrirAcao(fluke, "Perguntar (IA)")
        esperar("Como limpar o multímetro?")
        digitar("Digite sua pergunta", "Qual a garantia?")
        segurandoServidor {
            tocarIcone("Enviar")
            rolarAte("Digitando…")
        }
        esperarBalao("Garantia de 3 anos contra defeitos de fabricação.")
        sumir("Digitando…")
        assertTrue(textosDaTela().contains("Qual a garantia?"))
        // Each new answer scrolls the list to its end, past the header row, even after a long one.
        digitar("Digite sua pergunta", "Quais as especificações?")
        tocarIcone("Enviar")
        esperarBalao("Peso (g): 355")
        compose.waitUntil(15_000) {
            val rolagem = compose.onNode(hasScrollToNodeAction()).fetchSemanticsNode().config[SemanticsProperties.VerticalScrollAxisRange]
            rolagem.value() == rolagem.maxValue()
        }
    }

    @Test fun perguntaQueFalhaDevolveORascunhoEMostraOErro() {
        abrirAcao(fluke, "Perguntar (IA)")
        esperar("Como limpar o multímetro?")
        stub.online = false
        digitar("Digite sua pergunta", "Qual a garantia?")
        tocarIcone("Enviar")
        rolarAte("Não foi possível completar a operação.")
        assertTrue(textosDaTela().contains("Qual a garantia?"))
    }

    @Test fun garantiaAchaASolicitacaoAbertaEAsMensagens() {
        abrirAcao(trena, "Acionar Garantia")
        esperar("GAR-2026-0001 Aberta")
        esperarBalao("Pode enviar uma foto do visor e da nota?")
        val textos = textosDaTela()
        assertEquals(1, textos.count { it == descricaoTrena })
        assertTrue(textos.indexOf(descricaoTrena) < textos.indexOf("Olá! Recebemos seu chamado. Pode enviar uma foto do visor e da nota?"))
    }

    @Test fun semSolicitacaoAbertaADescricaoAbreUma() {
        abrirAcao(fluke, "Acionar Garantia")
        esperar("Nenhuma mensagem ainda.")
        digitar("Descreva o problema", "O visor apagou.")
        tocar("Abrir solicitação")
        esperar("Aberta")
        esperarBalao("O visor apagou.")
        assertEquals("aberta", stub.st.warranties.values.single { it.toolId == "p1-2" }.status)
    }

    @Test fun enviarMensagemComALojaDeUmLadoEOClienteDoOutro() {
        abrirAcao(trena, "Acionar Garantia")
        esperarBalao("Pode enviar uma foto")
        digitar("Mensagem para a loja", "Segue a foto.")
        tocarIcone("Enviar")
        val cliente = esperarBalao("Segue a foto.").fetchSemanticsNode().boundsInRoot
        val loja = esperarBalao("Pode enviar uma foto").fetchSemanticsNode().boundsInRoot
        assertTrue("cliente à direita, loja à esquerda", cliente.left > loja.left && cliente.right > loja.right)
        assertEquals("Segue a foto.", stub.st.warranties.getValue("w-1").messages.last().texto)
    }

    @Test fun voltarAoPrimeiroPlanoRecarregaAsMensagens() {
        val app = entrar()
        rolarETocar(trena)
        rolarAte("Acionar Garantia")
        // The chat's own ON_RESUME, when the navigation ends, finds the request still held by the stub and
        // loads nothing: a late reply of that load can't land after the one the return below asks for.
        segurandoServidor {
            tocar("Acionar Garantia")
            compose.waitForIdle()
        }
        esperarBalao("Pode enviar uma foto")
        app.moveToState(Lifecycle.State.STARTED)
        stub.st.warranties.getValue("w-1").messages += WarrantyMessage("m-novo", "loja", "A troca foi aprovada.", null)
        app.moveToState(Lifecycle.State.RESUMED)
        esperarBalao("A troca foi aprovada.")
    }

    @Test fun voltarDoChatDeGarantia() {
        abrirAcao(trena, "Acionar Garantia")
        esperarBalao("Pode enviar uma foto")
        tocarVoltar()
        sumir("Mensagem para a loja")
        esperar("Acionar Garantia")
    }

    @Test fun semConexaoMostraASolicitacaoDaUltimaLista() {
        abrirAcao(trena, "Acionar Garantia")
        esperar("GAR-2026-0001")
        stub.online = false
        tocarVoltar()
        rolarETocar("Acionar Garantia")
        esperar("Não foi possível completar a operação.")
        esperar("GAR-2026-0001 Aberta")
    }
}
