/*
 * Returns a change handler that writes the typed serial straight into state.
 */
package com.brasato.app.ui.addtool

import androidx.compose.runtime.MutableState

private fun atualizarSerial(serial: MutableState<String>): (String) -> Unit =
    {
        serial.value = it
    }
