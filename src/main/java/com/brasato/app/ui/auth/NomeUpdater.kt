/*
 * Copies each edited name text into the shared state that registration submits.
 */
package com.brasato.app.ui.auth

import androidx.compose.runtime.MutableState

internal class NomeUpdater(private val nome: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        nome.value = value;
    }
}
