package com.brasato.app.ui.address

/**
 * Defaults describe the opening screen: loading stage, nothing being sent, no error, no CEP
 * lookup.
 */
data class ConfirmAddressUiState(
    /** Fase atual. Começa em [ConfirmAddressStage.Carregando]. */
    val estagio: ConfirmAddressStage = ConfirmAddressStage.Carregando,
    /** Envio em andamento? */
    val enviando: Boolean = false,
    /** Mensagem de erro a exibir na tela, se houver. */
    val erro: String? = null,
    /** Fechar a tela sem aviso. */
    val fecharSemAviso: Boolean = false,
    /** Busca de CEP em andamento. */
    val buscandoCep: Boolean = false
)
