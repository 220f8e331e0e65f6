/*
 * Returns a change handler that writes the typed model straight into state.
 */
package com.brasato.app.ui.addtool

import androidx.compose.runtime.MutableState

private fun atualizarModelo(modelo: MutableState<String>): (String) -> Unit =
    {
        modelo.value = it
    }
