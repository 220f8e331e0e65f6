package com.brasato.app.ui.tools

import com.brasato.app.data.model.PortfolioItem
import com.brasato.app.data.model.UserTool

/** Estado da lista de ferramentas. */
data class ToolsUiState(
    val carregando: Boolean = false,
    val ferramentas: List<UserTool> = emptyList(),
    val erro: String? = null,
    val mostrandoCache: Boolean = false,
    val valorTotalBrl: Double? = null,
    val valorTotalDesatualizado: Boolean = false,
    val valorTotalItens: List<PortfolioItem> = emptyList(),
)
