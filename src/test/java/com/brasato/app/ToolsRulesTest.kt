/*
 * Checks the rules behind the tools list without any UI. It tests ToolAlerts' warranty window,
 * labels and missing-serial filter against a fixed today, FileToolsCache and FileOfflineCache in a
 * TemporaryFolder, CacheFreshness' banner texts in UTC, and PortfolioBreakdown's ordering. tool()
 * builds minimal UserTools whose description is their id, so expectations compare ids. Passing
 * meses adds a MasterTool with the warranty months used when no explicit end date applies.
 */
package com.brasato.app

import com.brasato.app.data.model.MasterTool
import com.brasato.app.data.model.PortfolioItem
import com.brasato.app.data.model.PortfolioValueResponse
import com.brasato.app.data.model.UserTool
import com.brasato.app.data.store.CacheFreshness
import com.brasato.app.data.store.FileOfflineCache
import com.brasato.app.data.store.FileToolsCache
import com.brasato.app.ui.tools.PortfolioBreakdown
import com.brasato.app.ui.tools.ToolAlerts
import java.io.File
import java.time.LocalDate
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** Rules under the tools list: alert windows, caches and their texts, value breakdown. */
class ToolsRulesTest {
    /**
     * A fresh folder for each test, deleted afterwards.
     */
    @get:Rule val pasta = TemporaryFolder()

    private fun tool(id: String, garantiaAte: String? = null, dataCompra: String? = null, meses: Int? = null, serial: String? = null) =
        UserTool(id = id, origem = "propria", descricao = id, status = "ativa", serial = serial,
            garantiaAte = garantiaAte, dataCompra = dataCompra, master = meses?.let { MasterTool(warrantyMonths = it) })

    @Test fun alertasDeGarantiaContamDeHojeAte30Dias() {
        val hoje = LocalDate.of(2026, 3, 1)
        // ISO date d days from hoje; a negative d lies in the past.
        fun em(d: Long) = hoje.plusDays(d).toString()
        val ferramentas = listOf(
            tool("hoje", em(0)), tool("d30", em(30)), tool("d31", em(31)), tool("ontem", em(-1)),
            // Without an explicit date the warranty comes from the purchase + the master's months.
            tool("derivada", dataCompra = hoje.minusMonths(12).plusDays(5).toString(), meses = 12),
            tool("ilegivel", "xx", dataCompra = hoje.minusMonths(24).toString(), meses = 24),
            tool("explicitaVence", em(40), dataCompra = hoje.minusMonths(12).toString(), meses = 12),
            tool("semBase", dataCompra = em(-10)),
        )
        // The window is inclusive: 0 and 30 days are in, 31 and -1 are out. For derivada, a
        // purchase 12 months less 5 days ago plus 12 months ends in 5 days. For ilegivel, an
        // unparsable explicit date falls back to purchase plus 24 months, which ends today. For
        // explicitaVence, the explicit date 40 days away wins over the derived one. semBase has
        // neither a date nor months.
        assertEquals(listOf("hoje", "d30", "derivada", "ilegivel"), ToolAlerts.vencendoEmAte30Dias(ferramentas, hoje).map { it.id })
        // Same order as ferramentas: past dates are Vencida, dates beyond 30 days Válida, and a
        // tool with no warranty base gets Sem garantia.
        assertEquals(
            listOf("Vence hoje", "Vence em 30d", "Válida", "Vencida", "Vence em 5d", "Vence hoje", "Válida", "Sem garantia"),
            ferramentas.map { ToolAlerts.rotuloGarantia(it, hoje) },
        )
        val semSerie = listOf(tool("a"), tool("b", serial = " "), tool("c", serial = "X1"))
        // A blank serial counts as missing.
        assertEquals(listOf("a", "b"), ToolAlerts.semNumeroDeSerie(semSerie).map { it.id })
    }

    @Test fun cacheDeFerramentasLeEnvelopeListaNuaOuNada() {
        val dir = pasta.newFolder()
        val cache = FileToolsCache(dir)
        // Nothing saved yet: an empty list and no timestamp.
        assertEquals(emptyList<UserTool>(), cache.load())
        assertNull(cache.savedAt())

        val lista = listOf(tool("t1", serial = "S1"), tool("t2"))
        val antes = System.currentTimeMillis()
        cache.save(lista)
        assertEquals(lista, cache.load())
        assertTrue(cache.savedAt()!! in antes..System.currentTimeMillis())
        // The cache keeps a single file in its folder.
        assertEquals(listOf("tools-cache.json"), dir.list()!!.toList())

        // An older file holding just the list: the file's mtime stands for savedAt.
        val arquivo = File(dir, "tools-cache.json")
        arquivo.writeText("""[{"id":"t9","origem":"compra_loja","descricao":"Trena","status":"ativa"}]""")
        arquivo.setLastModified(1_700_000_000_000)
        // A bare list is still read, and the file's mtime is reported as savedAt.
        assertEquals(listOf("t9"), cache.load().map { it.id })
        assertEquals(1_700_000_000_000, cache.savedAt())

        arquivo.writeText("{quebrado")
        // Unreadable JSON gives an empty list and no timestamp instead of an error.
        assertEquals(emptyList<UserTool>(), cache.load())
        assertNull(cache.savedAt())
    }

    @Test fun cacheOfflineGuardaPorChaveDentroDaPasta() {
        // The folder isn't created beforehand: loading from it gives null, and save creates it.
        val dir = File(pasta.root, "offline")
        val cache = FileOfflineCache(dir)
        val s = PortfolioValueResponse.serializer()
        assertNull(cache.load("portfolio-value", s))

        val valor = PortfolioValueResponse(5940.0, listOf(PortfolioItem("t1", 100.0, "BRL")))
        val antes = System.currentTimeMillis()
        cache.save("portfolio-value", valor, s)
        val lido = cache.load("portfolio-value", s)!!
        assertEquals(valor, lido.valor)
        // Each entry carries its own save time next to the value.
        assertTrue(lido.salvoEm in antes..System.currentTimeMillis())

        // Separators are dropped from the key, so the file stays inside the folder.
        cache.save("../fora/x:y", valor, s)
        // For example, dots, slashes and the colon are removed from the key, giving "foraxy"
        // between the "offline-" prefix and the ".json" suffix.
        assertEquals(setOf("offline-portfolio-value.json", "offline-foraxy.json"), dir.list()!!.toSet())
        // Loading with the same raw key reaches the same file.
        assertEquals(valor, cache.load("../fora/x:y", s)!!.valor)

        File(dir, "offline-portfolio-value.json").writeText("lixo")
        // Garbage in an entry's file reads as null.
        assertNull(cache.load("portfolio-value", s))
        cache.clear()
        // clear removes every entry.
        assertNull(cache.load("../fora/x:y", s))
    }

    @Test fun textosDaFaixaDeCache() {
        // Built in UTC and formatted with ZoneOffset.UTC, so 14:05 shows as 14h05 on any machine.
        val quando = LocalDate.of(2026, 7, 10).atTime(14, 5).toInstant(ZoneOffset.UTC).toEpochMilli()
        fun msg(semRede: Boolean, temCache: Boolean, salvoEm: Long?) = CacheFreshness.mensagem(semRede, temCache, salvoEm, ZoneOffset.UTC)
        // Without a network the banner starts "Sem conexão"; with a server failure it names the
        // server. With a cache and a time it shows the time; with a cache but no time it uses the
        // last-update wording. Without a cache the time is ignored.
        assertEquals("Sem conexão — dados de 10/07 às 14h05", msg(true, true, quando))
        assertEquals("Sem conexão — mostrando os dados da última atualização.", msg(true, true, null))
        assertEquals("Sem conexão com a internet.", msg(true, false, quando))
        assertEquals("Servidor indisponível — dados de 10/07 às 14h05", msg(false, true, quando))
        assertEquals("O servidor respondeu com erro — mostrando os dados da última atualização.", msg(false, true, null))
        assertEquals("O servidor respondeu com erro. Tente de novo em instantes.", msg(false, false, quando))
    }

    @Test fun patrimonioPorFerramentaDoMaiorAoMenorSemPrecoNoFim() {
        val cesta = listOf(tool("a"), tool("b"), tool("c"), tool("d"), tool("e"))
        val itens = listOf(
            PortfolioItem("b", 100.0), PortfolioItem("c", 300.0), PortfolioItem("a", 100.0),
            PortfolioItem("e", null), PortfolioItem("outra", 999.0),
        )
        val linhas = PortfolioBreakdown.linhas(cesta, itens)
        // Highest price first. a and b tie at 100 and keep the basket's order, not the items'
        // order. d, with no item, and e, with a null price, go last in basket order, and outra,
        // absent from the basket, is dropped.
        assertEquals(listOf("c", "a", "b", "d", "e"), linhas.map { it.tool.id })
        assertEquals(listOf(300.0, 100.0, 100.0, null, null), linhas.map { it.priceBrl })
    }
}
