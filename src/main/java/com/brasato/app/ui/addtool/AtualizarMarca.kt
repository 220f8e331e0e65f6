/*
 * Returns a change handler that writes the typed brand straight into state.
 */
package com.brasato.app.ui.addtool

import androidx.compose.runtime.MutableState

private fun atualizarMarca(marca: MutableState<String>): (String) -> Unit =
    {
        marca.value = it
    }
