package com.brasato.app.ui.detail

import com.brasato.app.data.model.SpecItem

/** Conteúdo de uma seção da aba Informações: ou um conjunto de [itens] chave/valor,
 * ou um [texto] simples. Apenas uma das duas está presente. */
sealed class InfoSectionContent {
    /**
     * Sealed, so a `when` over the content must handle both Specs and Texto.
     */
    data class Specs(val itens: List<SpecItem>) : InfoSectionContent()
    data class Texto(val texto: String) : InfoSectionContent()
}
