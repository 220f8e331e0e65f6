/*
 * Holds a file-private remove label for the plate photo that repeats removerLabel's layout:
 * danger-tinted delete icon, 4dp spacer and 13sp text.
 */
package com.brasato.app.ui.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brasato.app.ui.theme.AlltimeColors

/**
 * The second and third positional Icon arguments are the null contentDescription and the 16dp size
 * modifier.
 */
private val DetailPlatePhotoRemoveLabel: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.Delete, null, Modifier.size(16.dp), tint = AlltimeColors.danger)
    Spacer(Modifier.width(4.dp))
    Text("Remover", color = AlltimeColors.danger, fontSize = 13.sp)
}
