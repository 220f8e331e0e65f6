/*
 * Copies each edited code text into the shared state that both submitters read.
 */
package com.brasato.app.ui.auth

import androidx.compose.runtime.MutableState

internal class CodigoUpdater(private val codigo: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        codigo.value = value;
    }
}
