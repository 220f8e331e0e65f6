package com.brasato.app.ui.address

/**
 * Leva o endereço do estágio de confirmação de [ConfirmAddressScreen] para a correção.
 */
internal class ConfirmAddressCorrectAction(val vm: ConfirmAddressViewModel, val estagio: ConfirmAddressStage) : () -> Unit {
    override fun invoke() {
        // Throws ClassCastException if the stage is not Confirmar.
        vm.irParaCorrecao((estagio as ConfirmAddressStage.Confirmar).endereco)
    }
}
