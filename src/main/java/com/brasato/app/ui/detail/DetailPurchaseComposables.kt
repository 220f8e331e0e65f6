/*
 * Holds one RowScope composable lambda: 12 sp SemiBold text in the accent color.
 */
package com.brasato.app.ui.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.brasato.app.ui.theme.AlltimeColors

internal object DetailPurchaseComposables {
    /**
     * This differs from DetailUnitCalibrationComposables.editarLabel only in size, 12 sp against
     * 13 sp.
     */
    val editarLabel: @Composable RowScope.() -> Unit = {
        Text("Editar", color = AlltimeColors.accent, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}
