package com.brasato.app.ui.detail

import androidx.compose.runtime.MutableState

/**
 * Sai do modo de edição dos dados de compra.
 */
internal class ClearPurchaseEditHandler(
    private val editandoCompra: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Only closes purchase edit mode, and nothing is saved or sent to vm.
        editandoCompra.value = false
    }
}
