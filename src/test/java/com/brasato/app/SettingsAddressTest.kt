/*
 * Walks the Ajustes screen end to end through MainActivity on Robolectric, using AppTest's
 * helpers. entrar signs in, tocar clicks a node by its text, esperar waits until a text shows, and
 * digitar types into a labelled field. The server side is the shared stub, whose online flag and
 * outbox let a test cut the connection or read the code sent at sign-up. Each test follows one
 * path of the address confirmation: confirming, claiming a purchase first, correcting the fields,
 * entering a new address by CEP, and failing to load. campo and botao narrow a text match to
 * editable or clickable nodes, so a caption with the same text isn't picked.
 */
package com.brasato.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Ajustes, claim a purchase and the fiscal address confirmation, through MainActivity. */
class SettingsAddressTest : AppTest() {

    /**
     * After confirming, the dialog closes on its own and the status reload must show the
     * subscriber text.
     */
    @Test fun ajustesMostraStatusEConfirmaEndereco() {
        entrar()
        tocar("Ajustes")
        esperar("Seu pagamento foi confirmado")
        tocar("Confirmar seu endereço")
        esperar("Este é seu endereço?")
        esperar("Avenida Paulista, 1000")
        tocar("Está correto")
        esperar("Endereço confirmado.")
        // Closes by itself and Ajustes reloads the new status.
        esperar("Você é assinante")
        // Checked only after the subscriber text appears, so the confirmation message must have
        // gone with the dialog.
        assertFalse(textosDaTela().any { "Endereço confirmado." in it })
    }

    // Ajustes does not scroll and "Resgatar compra" sits below Robolectric's default 470dp; only the
    // height is set, since a wider window hangs text fields inside dialogs (robolectric#8460).
    @Config(qualifiers = "h891dp")
    @Test fun resgatarCompraAbreEndereco() {
        // The EMPTY account starts with an unconfirmed payment, the state in which Ajustes offers
        // "Resgatar compra".
        entrar(EMPTY)
        tocar("Ajustes")
        esperar("Seu pagamento ainda não foi confirmado")
        tocar("Resgatar compra")
        // The first attempt must be rejected with the mismatch message.
        digitar("CPF ou CNPJ", "11.222.333/0001-81")
        digitar("Código da compra", "ENCCM-0002X")
        tocar("Vincular Compra")
        esperar("CPF/CNPJ ou código não conferem")
        // Cancel and reopen: the dialog must come back without the previous error.
        tocar("Cancelar")
        tocar("Resgatar compra")
        esperar("Vincular Compra do Site")
        assertTrue(compose.onAllNodesWithText("não conferem", substring = true).fetchSemanticsNodes().isEmpty())
        // A digits-only CPF/CNPJ and a lowercase code are accepted, and the purchase links two
        // tools.
        digitar("CPF ou CNPJ", "11222333000181")
        digitar("Código da compra", "enccm-0002b")
        tocar("Vincular Compra")
        esperar("Compra vinculada — 2 ferramentas!")
        // Dismissing the success dialog leads straight to the address confirmation.
        tocar("OK")
        esperar("Este é seu endereço?")
        esperar("Avenida Afonso Pena, 500")
    }

    /**
     * Corrigir opens the form filled with the current address; changing only the number sends it
     * to review, and the payment stays unconfirmed.
     */
    @Test fun corrigirEnderecoVaiParaRevisao() {
        entrar()
        tocar("Ajustes")
        tocar("Confirmar seu endereço")
        tocar("Corrigir")
        esperar("Ajuste os campos que estiverem errados.")
        // EditableText holds the field's current content, not its label.
        assertEquals("Avenida Paulista", campo("Logradouro").fetchSemanticsNode().config[SemanticsProperties.EditableText].text)
        campo("Número").performTextReplacement("2000")
        // Scrolled into view before the click.
        botao("Salvar endereço").performScrollTo().performClick()
        esperar("A loja vai revisar")
        esperar("Seu pagamento ainda não foi confirmado")
    }

    /**
     * A freshly registered account signs in with the code from the stub's last outbox entry, and
     * the address form opens with no saved address.
     */
    @Test fun enderecoNovoComCepAposVerificar() {
        AuthTest.cadastrarNoServidor("nova@alltime.test")
        abrirApp()
        digitar("E-mail", "nova@alltime.test")
        digitar("Senha", SENHA)
        tocar("Entrar")
        digitar("Código", stub.outbox.last().second)
        tocar("Confirmar")
        esperar("Ainda não encontramos um endereço fiscal salvo")
        assertEquals("Brasil", campo("País").fetchSemanticsNode().config[SemanticsProperties.EditableText].text)
        // A CEP the lookup doesn't know must leave the street empty; with no text to wait for,
        // waitForIdle lets the lookup settle first.
        campo("CEP").performTextInput("99999-999")
        compose.waitForIdle()
        assertEquals("", campo("Logradouro").fetchSemanticsNode().config[SemanticsProperties.EditableText].text)
        // A known CEP fills the street and the city code.
        campo("CEP").performTextReplacement("20040-020")
        esperar("Avenida Rio Branco")
        esperar("3304557")
        // Saving stays disabled until the number is filled.
        botao("Salvar endereço").assertIsNotEnabled()
        campo("Número").performTextInput("10")
        botao("Salvar endereço").assertIsEnabled().performScrollTo().performClick()
        // Waits up to 20 s for the status after saving.
        esperar("Ainda estamos processando seu resgate", 20_000)
    }

    /**
     * The server goes offline only after Ajustes has loaded, so the address load is what fails.
     * The close control has no text, so it is found as the first clickable node with neither text
     * nor content description.
     */
    @Test fun falhaAoCarregarMostraErroEFecha() {
        entrar()
        tocar("Ajustes")
        esperar("Seu pagamento foi confirmado")
        stub.online = false
        tocar("Confirmar seu endereço")
        esperar("Não foi possível carregar seu endereço.")
        val semTexto = SemanticsMatcher("sem texto") {
            it.config.getOrNull(SemanticsProperties.Text).isNullOrEmpty() &&
                it.config.getOrNull(SemanticsProperties.ContentDescription).isNullOrEmpty()
        }
        // Closing the error must return to Ajustes with the message gone.
        compose.onAllNodes(hasClickAction() and semTexto)[0].performClick()
        esperar("Resgatar compra")
        assertTrue(compose.onAllNodesWithText("Não foi possível carregar seu endereço.").fetchSemanticsNodes().isEmpty())
    }

    /**
     * First editable node whose text contains the label, so a label with added text still matches;
     * [0] throws when no node matches.
     */
    private fun campo(rotulo: String) = compose.onAllNodes(hasText(rotulo, substring = true) and hasSetTextAction())[0]

    /**
     * First clickable node whose text equals texto exactly.
     */
    private fun botao(texto: String) = compose.onAllNodes(hasText(texto) and hasClickAction())[0]

    companion object {
        const val EMPTY = "empty@alltime.test"
    }
}
