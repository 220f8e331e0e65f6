package com.brasato.app.ui.detail

import androidx.compose.runtime.MutableState

/**
 * Sai do modo de edição da identidade.
 */
internal class ClearIdentityEditHandler(
    private val editandoIdentidade: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Only leaves edit mode, and nothing is sent to vm.
        editandoIdentidade.value = false
    }
}
