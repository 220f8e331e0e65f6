package com.brasato.app.ui.chat

import com.brasato.app.data.model.ToolQuestion

/** Estado do chat de uma ferramenta — histórico vem do backend. */
data class ToolChatUiState(
    val carregando: Boolean = false,
    val perguntas: List<ToolQuestion> = emptyList(),
    val rascunho: String = "",
    val enviando: Boolean = false,
    val erro: String? = null,
)
