/*
 * Callable that closes calibration editing by writing false to the shared MutableState editing
 * flag.
 */
package com.brasato.app.ui.detail

import androidx.compose.runtime.MutableState

/** Fecha a edicao de calibracao. */
private class CalibracaoDismissAction(
    private val editandoCalibracao: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        editandoCalibracao.value = false
    }
}
