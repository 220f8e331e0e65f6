/*
 * Holds one RowScope composable lambda: 13 sp SemiBold text in the accent color.
 */
package com.brasato.app.ui.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.brasato.app.ui.theme.AlltimeColors

internal object DetailUnitCalibrationComposables {
    /**
     * This differs from DetailPurchaseComposables.editarLabel only in font size, 13 sp against 12
     * sp.
     */
    val editarLabel: @Composable RowScope.() -> Unit = {
        Text("Editar", color = AlltimeColors.accent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}
