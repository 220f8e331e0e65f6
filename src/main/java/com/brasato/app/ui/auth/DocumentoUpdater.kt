/*
 * Copies edited document text into the shared state read by purchase verification and
 * registration.
 */
package com.brasato.app.ui.auth

import androidx.compose.runtime.MutableState

internal class DocumentoUpdater(private val documento: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        documento.value = value;
    }
}
