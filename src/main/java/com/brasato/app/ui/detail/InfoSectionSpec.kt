package com.brasato.app.ui.detail

/** Uma seção pronta pra renderizar: título + conteúdo. */
data class InfoSectionSpec(
    val id: InfoSectionId,
    val titulo: String,
    val conteudo: InfoSectionContent,
)
