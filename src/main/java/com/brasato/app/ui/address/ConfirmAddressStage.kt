package com.brasato.app.ui.address

import com.brasato.app.data.model.FiscalAddress

// ============================================================================
// Fases do fluxo de confirmação de endereço
// ============================================================================

sealed class ConfirmAddressStage {
    /** Carregando. */
    object Carregando : ConfirmAddressStage()

    /** Formulário de endereço a partir de [base]; [enderecoNovo] indica um endereço novo. */
    data class Formulario(val base: FiscalAddress, val enderecoNovo: Boolean) : ConfirmAddressStage()

    /** Confirmação do [endereco]. */
    data class Confirmar(val endereco: FiscalAddress) : ConfirmAddressStage()

    /** Resultado final, com a [mensagem] a exibir. */
    data class Concluido(val mensagem: String) : ConfirmAddressStage()
}
