package com.brasato.app.ui.detail

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Salva o número de série e sai da edição se der certo.
 */
internal class SaveSerialHandler(
    private val escopo: CoroutineScope,
    private val vm: DetailViewModel,
    private val editandoSerial: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(serial: String) {
        escopo.launch {
            // Edit mode stays open when editarSerial returns false, so the user can correct the
            // value and retry.
            if (vm.editarSerial(serial)) editandoSerial.value = false
        }
    }
}
