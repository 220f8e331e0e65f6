package com.brasato.app.ui.nav

object Routes {
    const val FERRAMENTAS = "ferramentas"
    const val CONFIRMAR_ENDERECO = "confirmar-endereco"
    const val AJUSTES = "ajustes"
    const val DETALHE_ARG = "id"
    /**
     * The placeholder name must equal DETALHE_ARG so the screen reads the id under that key;
     * detalhe("42") gives "detalhe/42".
     */
    const val DETALHE_PATTERN = "detalhe/{$DETALHE_ARG}"
    /** Rota sem argumentos. */
    const val ADICIONAR = "adicionar"

    /** Rota do detalhe de uma ferramenta. */
    fun detalhe(id: String) = "detalhe/$id"

    /** Rota do chat de IA de uma ferramenta. */
    const val TOOL_CHAT_PATTERN = "tool-chat/{$DETALHE_ARG}"
    /**
     * Reuses DETALHE_ARG as its argument name, so toolChat("42") gives "tool-chat/42".
     */
    fun toolChat(id: String) = "tool-chat/$id"

    /** Rota do chat de IA sobre a garantia. */
    const val WARRANTY_CHAT_PATTERN = "warranty-chat/{$DETALHE_ARG}"
    fun warrantyChat(id: String) = "warranty-chat/$id"
}
