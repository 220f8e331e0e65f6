/*
 * Serves as a callback that takes an edited FiscalAddress and passes it to enviarComRetentativa
 * with the stored scope and view model.
 */
package com.brasato.app.ui.address

import com.brasato.app.data.model.FiscalAddress
import kotlinx.coroutines.CoroutineScope

/**
 * Envia, com retentativa, o endereço editado em [ConfirmAddressScreen].
 */
internal class ConfirmAddressEditedHandler(val escopo: CoroutineScope, val vm: ConfirmAddressViewModel) : (FiscalAddress) -> Unit {
    override fun invoke(editado: FiscalAddress) {
        enviarComRetentativa(escopo, vm, editado)
    }
}
