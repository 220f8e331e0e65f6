/*
 * Supplies ready-made content for the invoice photo's action controls: each label is a composable
 * lambda that lays out an icon, a fixed-width spacer and a colored text in that order. The lambdas
 * take a RowScope receiver, so they can only be invoked inside a Row-scoped slot. The labels
 * differ only in icon, color, gap and sizes, and no state is shared. A file-private placeholder
 * text for the empty notes field sits alongside them.
 */
package com.brasato.app.ui.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.DocumentScanner
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brasato.app.ui.theme.AlltimeColors

/**
 * Icon-and-text labels for the invoice photo's actions.
 */
internal object DetailInvoicePhotoComposables {

    /**
     * Accent-tinted replace action with a 16dp icon, 4dp gap and 13sp text; the icon's
     * contentDescription is null because the Text beside it already names the action.
     */
    val substituirLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.CameraAlt, contentDescription = null,
            modifier = Modifier.size(16.dp), tint = AlltimeColors.accent)
        Spacer(Modifier.width(4.dp))
        Text("Substituir", color = AlltimeColors.accent, fontSize = 13.sp)
    }

    /**
     * Same 16dp/4dp/13sp layout as substituirLabel, but both icon and text use the danger color to
     * mark the destructive action.
     */
    val removerLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Delete, contentDescription = null,
            modifier = Modifier.size(16.dp), tint = AlltimeColors.danger)
        Spacer(Modifier.width(4.dp))
        Text("Remover", color = AlltimeColors.danger, fontSize = 13.sp)
    }

    /**
     * Uses a 6dp gap, wider than the 4dp of the two labels above, and the document-scanner icon in
     * accent color.
     */
    val lerDadosNotaLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.DocumentScanner, contentDescription = null,
            modifier = Modifier.size(16.dp), tint = AlltimeColors.accent)
        Spacer(Modifier.width(6.dp))
        Text("Ler dados da nota (IA)", color = AlltimeColors.accent, fontSize = 13.sp)
    }

    /**
     * The largest label: an 18dp icon and 14sp text, against 16dp and 13sp in the other three,
     * with a 6dp gap.
     */
    val fotografarNotaLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.CameraAlt, contentDescription = null,
            modifier = Modifier.size(18.dp), tint = AlltimeColors.accent)
        Spacer(Modifier.width(6.dp))
        Text("Fotografar nota fiscal", color = AlltimeColors.accent, fontSize = 14.sp)
    }
}

/** Placeholder text shown in the empty notes field. */
private val DetailNotesPlaceholder: @Composable () -> Unit = {
    Text("Adicione notas sobre esta ferramenta\u2026", color = AlltimeColors.textSec)
}
