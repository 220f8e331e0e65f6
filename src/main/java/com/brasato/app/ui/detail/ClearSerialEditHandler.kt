package com.brasato.app.ui.detail

import androidx.compose.runtime.MutableState

/**
 * Sai do modo de edição do número de série.
 */
internal class ClearSerialEditHandler(
    private val editandoSerial: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Only leaves edit mode, and no pending serial value is saved.
        editandoSerial.value = false
    }
}
