package com.brasato.app.ui.tools

import com.brasato.app.data.model.PortfolioItem
import com.brasato.app.data.model.UserTool

/**
 * Rateio do patrimônio por ferramenta a partir dos itens estimados
 * e da cesta local.
 */
object PortfolioBreakdown {

    data class Linha(val tool: UserTool, val priceBrl: Double?)

    /**
     * Uma linha por ferramenta da cesta, casando o preço quando a lista de
     * [items] traz aquele id; sem correspondência, `priceBrl = null`.
     * Ordenação do maior valor pro menor; os sem preço vão por último.
     */
    fun linhas(tools: List<UserTool>, items: List<PortfolioItem>): List<Linha> {
        /**
         * A repeated id keeps the last item's price, as associate overwrites earlier entries.
         */
        val precoPorId = items.associate { it.id to it.priceBrl }
        /**
         * NEGATIVE_INFINITY sinks unpriced lines to the end, and the stable sort keeps basket
         * order among ties.
         */
        return tools
            .map { Linha(tool = it, priceBrl = precoPorId[it.id]) }
            .sortedByDescending { it.priceBrl ?: Double.NEGATIVE_INFINITY }
    }
}
