/*
 * Builds the Portuguese sentence that explains a valuation, choosing the wording by baseSource: a
 * purchase price with age depreciation, or a Mercado Livre market average. Any other source, or a
 * missing required field, yields null, and the card then shows no explanation.
 */
package com.brasato.app.ui.detail

import com.brasato.app.data.model.ValuationResponse

import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Locale

object DetailValuationSpec {

    /** Frase de explicação da avaliação, ou null. */
    fun explicacao(v: ValuationResponse): String? {
        // When a conversion rate was used, this appends a hint such as " (convertido de USD)".
        // Only the purchase-price sentence includes it.
        val fxHint = if (v.fxRateUsed != null) " (convertido de ${v.currency})" else ""
        when {
            // All three conditions must hold; a purchase_price valuation without a depreciation or
            // base value gets no sentence.
            v.baseSource == "purchase_price" && v.depreciationApplied != null && v.baseValueBrl != null -> {
                // `toInt` truncates, so 0.157 shows as 15%; the decimal shift keeps 0.29 at 29%.
                val pct = BigDecimal.valueOf(v.depreciationApplied!!).movePointRight(2).toInt()
                return "Preço de compra ${brl(v.baseValueBrl!!)}$fxHint com $pct% de depreciação por idade."
            }
            v.baseSource == "market_avg" && v.priceSource != null -> {
                // The 0.0 fallback only keeps the computation valid, because the percentage is
                // printed only when depreciation is present.
                val pct = BigDecimal.valueOf(v.depreciationApplied ?: 0.0).movePointRight(2).toInt()
                val deprStr = if (v.depreciationApplied != null) ", com $pct% de depreciação" else ""
                // A missing sample size is shown as 0 listings.
                return "Média de mercado (${v.priceSource!!.sampleSize ?: 0} anúncios de nova no Mercado Livre)$deprStr."
            }
        }
        return null
    }

    /**
     * Same pt-BR currency format as the card's main value.
     */
    private fun brl(valor: Double): String =
        NumberFormat.getCurrencyInstance(Locale("pt", "BR")).format(valor)
}
