package com.brasato.app.ui.address

import kotlinx.coroutines.CoroutineScope

/**
 * Envia, com retentativa, o endereço do estágio de confirmação de [ConfirmAddressScreen].
 */
internal class ConfirmAddressRetryAction(val estagio: ConfirmAddressStage, val escopo: CoroutineScope, val vm: ConfirmAddressViewModel) : () -> Unit {
    override fun invoke() {
        // The cast throws ClassCastException unless the stage is Confirmar, so build this only for
        // that stage.
        enviarComRetentativa(escopo, vm, (estagio as ConfirmAddressStage.Confirmar).endereco)
    }
}
