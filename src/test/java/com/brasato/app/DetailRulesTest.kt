/*
 * Checks the pure rules behind the detail screen, with no UI involved: the valuation sentence,
 * which info sections and action tiles appear and under what titles, and how the warranty end
 * date, label and state are derived. Each test builds model objects directly and compares outputs.
 * The warranty test passes a fixed hoje, so the results don't depend on the clock.
 */
package com.brasato.app

import com.brasato.app.data.model.MasterTool
import com.brasato.app.data.model.PriceSource
import com.brasato.app.data.model.SpecItem
import com.brasato.app.data.model.UserTool
import com.brasato.app.data.model.ValuationResponse
import com.brasato.app.data.model.displayString
import com.brasato.app.ui.detail.ActionTileId
import com.brasato.app.ui.detail.DetailActionTilesSpec
import com.brasato.app.ui.detail.DetailInfoSectionsSpec
import com.brasato.app.ui.detail.DetailValuationSpec
import com.brasato.app.ui.detail.InfoSectionContent
import com.brasato.app.ui.detail.InfoSectionId
import com.brasato.app.ui.tools.ToolAlerts
import com.brasato.app.ui.tools.ToolAlerts.EstadoGarantia
import java.time.LocalDate
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the detail sections rest on: valuation sentence, info sections, action tiles, warranty. */
class DetailRulesTest {
    /**
     * Builds a UserTool with a fixed id, description and status. By default it is the user's own
     * tool, with no catalogue entry, invoice or dates.
     */
    private fun tool(
        origem: String = "propria", master: MasterTool? = null, hasInvoice: Boolean = false,
        dataCompra: String? = null, garantiaAte: String? = null,
    ) = UserTool(id = "t", origem = origem, descricao = "d", status = "ativa", master = master,
        hasInvoice = hasInvoice, dataCompra = dataCompra, garantiaAte = garantiaAte)

    @Test fun explicacaoDoValorPorOrigemDaBase() {
        val compra = ValuationResponse(baseSource = "purchase_price", baseValueBrl = 1580.0, depreciationApplied = 0.157, currency = "USD")
        // 0.157 shows as 15%, so the percentage is truncated, not rounded (rounding would give
        // 16%). The amount uses Brazilian formatting: a non-breaking space after R$, and 1580.0
        // written as 1.580,00.
        assertEquals("Preço de compra R$\u00A01.580,00 com 15% de depreciação por idade.", DetailValuationSpec.explicacao(compra))
        // A non-null fxRateUsed adds the conversion note, which names the value of the currency
        // field.
        assertEquals("Preço de compra R$\u00A01.580,00 (convertido de USD) com 15% de depreciação por idade.",
            DetailValuationSpec.explicacao(compra.copy(fxRateUsed = 5.45)))
        // A purchase-price base needs both the amount and the depreciation; if either is missing
        // there is no sentence at all.
        assertNull(DetailValuationSpec.explicacao(compra.copy(baseValueBrl = null)))
        assertNull(DetailValuationSpec.explicacao(compra.copy(depreciationApplied = null)))

        val mercado = ValuationResponse(baseSource = "market_avg", depreciationApplied = 0.2, priceSource = PriceSource(sampleSize = 14))
        assertEquals("Média de mercado (14 anúncios de nova no Mercado Livre), com 20% de depreciação.", DetailValuationSpec.explicacao(mercado))
        // Without depreciation the trailing clause is dropped. A PriceSource built with defaults
        // shows a sample size of 0 rather than hiding the sentence.
        assertEquals("Média de mercado (0 anúncios de nova no Mercado Livre).",
            DetailValuationSpec.explicacao(mercado.copy(depreciationApplied = null, priceSource = PriceSource())))
        // A market base without a priceSource gives null, as does a base source with no sentence
        // rule, such as manual in the next line.
        assertNull(DetailValuationSpec.explicacao(mercado.copy(priceSource = null)))
        assertNull(DetailValuationSpec.explicacao(ValuationResponse(baseSource = "manual", baseValueBrl = 1.0, depreciationApplied = 0.0)))
    }

    @Test fun secoesDeInformacaoSoComCampoPreenchido() {
        assertTrue(DetailInfoSectionsSpec.of(null).isEmpty())
        val specs = listOf(SpecItem("Alcance (m)", JsonPrimitive(50)))
        val completo = MasterTool(specs = specs, warrantyRules = "Regras", calibrationInfo = "Cal", firmwareInfo = "Fw", maintenanceTips = " Dicas ")
        val secoes = DetailInfoSectionsSpec.of(completo)
        // The sections always come in this fixed order.
        assertEquals(listOf(InfoSectionId.ESPECIFICACOES, InfoSectionId.GARANTIA, InfoSectionId.CALIBRACAO,
            InfoSectionId.FIRMWARE, InfoSectionId.MANUTENCAO), secoes.map { it.id })
        assertEquals(InfoSectionContent.Specs(specs), secoes[0].conteudo)
        // Content is passed through untrimmed; trimming only decides whether a section is shown.
        assertEquals(InfoSectionContent.Texto(" Dicas "), secoes[4].conteudo)
        val parcial = MasterTool(specs = emptyList(), warrantyRules = "  ", calibrationInfo = "", firmwareInfo = "Fw")
        // An empty spec list and blank or empty strings hide their sections, which leaves only
        // firmware here.
        assertEquals(listOf(InfoSectionId.FIRMWARE), DetailInfoSectionsSpec.of(parcial).map { it.id })

        // the specs table shows each value with displayString
        assertEquals("50", SpecItem("a", JsonPrimitive(50)).displayString())
        assertEquals("IP65", SpecItem("a", JsonPrimitive("IP65")).displayString())
        // Arrays join their elements with a comma and a space, while objects fall back to compact
        // JSON text.
        assertEquals("18 V, 12 V", SpecItem("a", JsonArray(listOf(JsonPrimitive("18 V"), JsonPrimitive("12 V")))).displayString())
        assertEquals("""{"min":1}""", SpecItem("a", buildJsonObject { put("min", 1) }).displayString())
    }

    @Test fun tilesDeAcaoConformeFerramenta() {
        // An own tool with no catalogue entry and no invoice gets only the IA tile.
        assertEquals(listOf(ActionTileId.IA), DetailActionTilesSpec.of(tool()).map { it.id })
        val master = MasterTool(officialManualUrl = "https://m", usageVideoUrl = "https://v",
            companionAppUrl = "https://a", companionAppName = "Bosch MeasureOn")
        val loja = DetailActionTilesSpec.of(tool(origem = "compra_loja", master = master, hasInvoice = true))
        // A store purchase with every link and an invoice gets all six tiles in this order, and
        // the app tile takes the catalogue's app name as its title.
        assertEquals(listOf(ActionTileId.IA, ActionTileId.MANUAL, ActionTileId.VIDEO, ActionTileId.APP, ActionTileId.NOTA,
            ActionTileId.GARANTIA), loja.map { it.id })
        assertEquals(listOf("Perguntar (IA)", "Manual", "Vídeo de Uso", "Bosch MeasureOn", "Nota Fiscal", "Acionar Garantia"),
            loja.map { it.titulo })
        // blank links hide their tiles; a blank app name falls back to the default label
        val semLinks = DetailActionTilesSpec.of(tool(master = master.copy(officialManualUrl = " ", usageVideoUrl = "", companionAppName = " ")))
        // Blank manual and video links hide those tiles. The app link remains, so its tile shows
        // under the default label. This own tool without an invoice gets neither the invoice tile
        // nor the warranty tile.
        assertEquals(listOf("Perguntar (IA)", "App do Fabricante"), semLinks.map { it.titulo })
    }

    @Test fun dataERotuloDaGarantia() {
        val hoje = LocalDate.of(2026, 3, 10)
        val doze = MasterTool(warrantyMonths = 12)
        // an explicit date wins; otherwise purchase date + the catalogue's months (marked derived)
        assertEquals(ToolAlerts.GarantiaEfetiva(LocalDate.of(2026, 5, 1), false),
            ToolAlerts.garantiaEfetiva(tool(master = doze, dataCompra = "2025-01-31", garantiaAte = "2026-05-01")))
        // A day/month/year string is not taken as the explicit date. The purchase date plus the
        // catalogue's 12 months is used instead and flagged as derived.
        assertEquals(ToolAlerts.GarantiaEfetiva(LocalDate.of(2026, 2, 28), true),
            ToolAlerts.garantiaEfetiva(tool(master = doze, dataCompra = "2025-02-28", garantiaAte = "31/12/2026")))
        // With a purchase date but no catalogue months, there is nothing to derive, so the result
        // is null.
        assertNull(ToolAlerts.garantiaEfetiva(tool(dataCompra = "2025-02-28")))
        assertEquals("Sem garantia", ToolAlerts.rotuloGarantia(tool(), hoje))
        assertEquals(EstadoGarantia.SEM_GARANTIA, ToolAlerts.estadoGarantia(tool(), hoje))

        fun em(dias: Long) = tool(garantiaAte = hoje.plusDays(dias).toString())
        // Offsets of -1, 0, 30 and 31 days from hoje. The expiring-soon window includes both today
        // and day 30; day 31 is already plain valid.
        assertEquals(listOf("Vencida", "Vence hoje", "Vence em 30d", "Válida"),
            listOf(-1L, 0L, 30L, 31L).map { ToolAlerts.rotuloGarantia(em(it), hoje) })
        assertEquals(listOf(EstadoGarantia.VENCIDA, EstadoGarantia.VENCE_EM_BREVE, EstadoGarantia.VENCE_EM_BREVE, EstadoGarantia.VALIDA),
            listOf(-1L, 0L, 30L, 31L).map { ToolAlerts.estadoGarantia(em(it), hoje) })
        // A date given explicitly is never flagged as derived.
        assertFalse(ToolAlerts.garantiaEfetiva(em(5))!!.derivada)
    }
}
