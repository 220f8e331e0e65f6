/*
 * Returns a change handler that stores the typed value text without parsing it.
 */
package com.brasato.app.ui.addtool

import androidx.compose.runtime.MutableState

private fun atualizarValor(valor: MutableState<String>): (String) -> Unit =
    {
        valor.value = it
    }
