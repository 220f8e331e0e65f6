package com.brasato.app.ui.detail

import com.brasato.app.data.model.MasterTool

/**
 * Regra determinística de quais seções expansíveis exibir, dado o [MasterTool] de um par.
 * Sem `Context` nem estado Compose — função pura. Omite seções cujo campo seja vazio.
 */
object DetailInfoSectionsSpec {

    /**
     * Devolve as seções a renderizar para [master], em ordem fixa
     * (ESPECIFICACOES, GARANTIA, CALIBRACAO, FIRMWARE, MANUTENCAO). Seções com campo vazio ou
     * nulo são omitidas; [master] nulo devolve lista vazia. Textos ficam brutos (sem trim) —
     * a única interpretação é a checagem de vazio.
     */
    fun of(master: MasterTool?): List<InfoSectionSpec> {
        if (master == null) return emptyList()

        // The order of the add calls below is the display order, so reordering them reorders the
        // sections on screen.
        return buildList {
            // Specs only needs a non-empty list, but the text fields use isNotBlank, so
            // whitespace-only text is dropped while non-blank text keeps its surrounding
            // whitespace.
            master.specs?.takeIf { it.isNotEmpty() }
                ?.let { add(InfoSectionSpec(InfoSectionId.ESPECIFICACOES, "Especificações", InfoSectionContent.Specs(it))) }
            master.warrantyRules?.takeIf { it.isNotBlank() }
                ?.let { add(InfoSectionSpec(InfoSectionId.GARANTIA, "Regras de Garantia", InfoSectionContent.Texto(it))) }
            master.calibrationInfo?.takeIf { it.isNotBlank() }
                ?.let { add(InfoSectionSpec(InfoSectionId.CALIBRACAO, "Calibração Recomendada", InfoSectionContent.Texto(it))) }
            master.firmwareInfo?.takeIf { it.isNotBlank() }
                ?.let { add(InfoSectionSpec(InfoSectionId.FIRMWARE, "Firmware", InfoSectionContent.Texto(it))) }
            master.maintenanceTips?.takeIf { it.isNotBlank() }
                ?.let { add(InfoSectionSpec(InfoSectionId.MANUTENCAO, "Dicas de Manutenção", InfoSectionContent.Texto(it))) }
        }
    }
}
