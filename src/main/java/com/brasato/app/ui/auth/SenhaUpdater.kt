/*
 * Copies each edited password text into the shared state that registration submits.
 */
package com.brasato.app.ui.auth

import androidx.compose.runtime.MutableState

internal class SenhaUpdater(private val senha: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        senha.value = value;
    }
}
