package com.brasato.app.ui.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brasato.app.ui.theme.AlltimeColors

/**
 * Replace label for the plate photo. It is the same layout as
 * `DetailInvoicePhotoComposables.substituirLabel`: a 16dp accent icon, a 4dp gap and 13sp text. It
 * is RowScope-bound, so it must be placed in a Row-scoped slot.
 */
private val DetailPlatePhotoReplaceLabel: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.CameraAlt, null, Modifier.size(16.dp), tint = AlltimeColors.accent)
    Spacer(Modifier.width(4.dp))
    Text("Substituir", color = AlltimeColors.accent, fontSize = 13.sp)
}
