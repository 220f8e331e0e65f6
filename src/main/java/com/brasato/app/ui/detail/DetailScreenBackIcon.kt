/*
 * Top-bar back button that forwards clicks straight to the onVoltar callback given at construction
 * and draws an auto-mirrored arrow.
 */
package com.brasato.app.ui.detail

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import com.brasato.app.ui.theme.AlltimeColors

/** Botao de voltar: chama [onVoltar]. */
private class DetailScreenBackIcon(
    private val onVoltar: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onVoltar) {
            // AutoMirrored flips the arrow in right-to-left layouts, and the content description
            // gives screen readers a label.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Voltar",
                tint = AlltimeColors.textPri,
            )
        }
    }
}
