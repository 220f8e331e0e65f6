/*
 * Maps tool status codes and category strings to the labels, colors and icons used by the tools
 * screens. Status matching is exact and case-sensitive, while category matching lowercases first.
 */
package com.brasato.app.ui.tools

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Air
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.ElectricBolt
import androidx.compose.material.icons.filled.Handyman
import androidx.compose.material.icons.filled.Straighten
import androidx.compose.ui.graphics.vector.ImageVector

import com.brasato.app.ui.theme.AlltimeColors

internal fun statusLabel(status: String) = when (status) {
    "ativa" -> "Ativa"
    "reparo" -> "Em reparo"
    "roubada" -> "Roubada"
    "perdida" -> "Perdida"
    "devolvida" -> "Devolvida"
    else -> status
}

/**
 * An unrecognized status falls through to the success color, so it looks like an active tool while
 * its label shows the raw code.
 */
internal fun statusColor(status: String) = when (status) {
    "ativa" -> AlltimeColors.success
    "reparo" -> AlltimeColors.warning
    "roubada", "perdida" -> AlltimeColors.danger
    "devolvida" -> AlltimeColors.textSec
    else -> AlltimeColors.success
}

/**
 * For example, "Drill" lowercases to "drill" and gets Bolt, while a null category skips
 * lowercase() and falls back to Build.
 */
internal fun categoryIcon(category: String?): ImageVector = when (category?.lowercase()) {
    "drill", "furadeiras" -> Icons.Filled.Bolt
    "electrical" -> Icons.Filled.ElectricBolt
    "hand tools" -> Icons.Filled.Handyman
    "medição", "measuring" -> Icons.Filled.Straighten
    "hvac" -> Icons.Filled.Air
    else -> Icons.Filled.Build
}
