/*
 * Icon button that calls the given cancel callback when tapped; its content description gives
 * screen readers a label.
 */
package com.brasato.app.ui.addtool

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
fun CancelIconButton(onCancelar: () -> Unit) {
    IconButton(onClick = onCancelar) {
        Icon(
            AppIcons.Cancelar,
            contentDescription = "Cancelar cadastro",
        )
    }
}
