package com.brasato.app.ui.settings

/** Resultado de um resgate de código de autorização. Transitório. */
data class ClaimUiState(
    val resgatando: Boolean = false,
    val erro: String? = null,
    /** Não-nulo = resgate concluído; nº de ferramentas vinculadas. */
    val itensVinculados: Int? = null,
)
