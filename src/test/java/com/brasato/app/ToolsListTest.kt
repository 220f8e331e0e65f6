/*
 * Runs the tools list through MainActivity with MainThreadDispatcher, so the header value and the
 * list, which arrive in separate replies, update the screen one at a time on the main thread.
 * Tests sign in with the demo account and wait for both loads with esperarValorELista. They reach
 * rows in the lazy list with rolarAte and open the alert and value panels. One test takes the stub
 * offline to check that a refresh keeps showing cached data, marked as not updated.
 */
package com.brasato.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Tools list, through MainActivity against the stub. Demo: 4 tools, 1 expiring, 2 without serial. */
class ToolsListTest : AppTest(MainThreadDispatcher()) {

    /**
     * The first node that supports scroll-to-node is taken as the list.
     */
    private fun lista() = compose.onAllNodes(hasScrollToNodeAction())[0]

    private fun rolarAte(texto: String) {
        esperar("Valor Total")
        // The rows come in with the server's reply, after the header.
        compose.waitUntil(15_000) { runCatching { lista().performScrollToNode(hasText(texto, substring = true)) }.isSuccess }
        esperar(texto)
    }

    /** The value and the list come in separate replies, in either order: waits for both. */
    private fun esperarValorELista() {
        esperar("5.940")
        // Header counter texts: 4 tools and 1 expiring, plus their labels.
        compose.waitUntil(15_000) { textosDaTela().containsAll(listOf("4", "Ferramentas", "Valor Total", "1", "Vencendo")) }
    }

    @Test fun carregaListaComCartoes() {
        entrar()
        esperarValorELista()
        assertFalse(textosDaTela().contains("não atualizado"))
        rolarAte("Furadeira de Impacto Makita DHP484Z 18V")
    }

    @Test fun puxarSemServidorMostraCacheEValorNaoAtualizado() {
        entrar()
        esperarValorELista()
        stub.online = false
        // Pull to refresh while the server is down.
        lista().performTouchInput { swipeDown() }
        esperar("Servidor indisponível — dados de")
        esperar("não atualizado")
        esperar("5.940")
        rolarAte("Alicate Amperímetro Minipa ET-3200")
    }

    @Test fun alertasEValorAbremSeusPaineis() {
        entrar()
        // The expected date assumes a purchase 24 months less 15 days ago with a 24-month
        // warranty, so it ends 15 days from now, inside the 30-day alert, and is shown as
        // dd/MM/yyyy.
        val dataCompra = LocalDate.now().minusMonths(24).plusDays(15)
        val ate = dataCompra.plusMonths(24).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
        tocar("1 garantia vencendo em até 30 dias")
        esperar("Garantia vencendo")
        esperar("Garantia até $ate")
        tocar("2 ferramentas sem número de série")
        esperar("Sem número de série")
        // Both tools without a serial must show the hint, one per row.
        compose.waitUntil(5_000) {
            compose.onAllNodes(hasText("Adicione o número de série na ferramenta")).fetchSemanticsNodes().size == 2
        }
        tocar("Valor Total")
        esperar("Patrimônio")
        esperar("Total")
        // One row per tool with its own value (with cents), highest first.
        val valores = compose.onAllNodes(hasText("R$", substring = true)).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
            .filter { Regex(",\\d\\d$").containsMatchIn(it) }
            .map { it.filter { c -> c.isDigit() }.toLong() }
        // valores keeps only texts ending in ",dd" and strips every non-digit, so 1.150,00 becomes
        // 115000 and amounts compare as numbers.
        assertEquals(4, valores.size)
        assertEquals(valores.sortedDescending(), valores)
    }

    @Test fun tocarNaFerramentaAbreDetalhe() {
        entrar()
        rolarAte("Trena a Laser Bosch GLM 50-27 C")
        tocar("Trena a Laser Bosch GLM 50-27 C")
        esperar("GLM5027-33810")
    }

    @Test fun contaVaziaMostraEstadoVazio() {
        entrar("empty@alltime.test")
        esperar("Nenhuma ferramenta ainda")
        // An empty account shows 0 for the counters and a dash for the value.
        assertTrue(textosDaTela().containsAll(listOf("0", "—")))
    }
}
