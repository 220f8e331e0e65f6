package com.brasato.app.ui.addtool

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.ui.graphics.vector.ImageVector

/** Ícones da tela de cadastro de ferramenta. */
object AppIcons {
    val Cancelar: ImageVector = Icons.Filled.Close
}
