/*
 * Wraps the screen title as a callable composable object that draws the given text.
 */
package com.brasato.app.ui.address

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.brasato.app.ui.theme.AlltimeColors

/**
 * Título de [ConfirmAddressScreen].
 */
internal class ConfirmAddressTitle(val titulo: String) {
    @Composable
    operator fun invoke() {
        // Draws the text bold at 18 sp in AlltimeColors.textPri.
        Text(titulo, color = AlltimeColors.textPri, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}
