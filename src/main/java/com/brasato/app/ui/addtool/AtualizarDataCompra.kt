/*
 * Returns a change handler that stores the typed purchase-date text as-is.
 */
package com.brasato.app.ui.addtool

import androidx.compose.runtime.MutableState

private fun atualizarDataCompra(dataCompra: MutableState<String>): (String) -> Unit =
    {
        dataCompra.value = it
    }
