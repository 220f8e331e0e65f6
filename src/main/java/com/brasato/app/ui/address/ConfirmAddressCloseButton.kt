/*
 * Wraps a close icon button as a callable composable that runs onFechar on each tap.
 */
package com.brasato.app.ui.address

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Botão de fechar de [ConfirmAddressScreen].
 */
internal class ConfirmAddressCloseButton(val onFechar: () -> Unit) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onFechar) {
            // The content description gives screen readers a label for the icon.
            Icon(Icons.Filled.Close, contentDescription = "Fechar")
        }
    }
}
