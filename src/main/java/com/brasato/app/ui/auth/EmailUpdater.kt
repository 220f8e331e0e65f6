/*
 * Copies each edited email text into the shared state that registration submits.
 */
package com.brasato.app.ui.auth

import androidx.compose.runtime.MutableState

internal class EmailUpdater(private val email: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        email.value = value;
    }
}
