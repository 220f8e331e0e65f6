/*
 * Draws the send icon, tinted with the accent colour when podeEnviar is true and with the
 * secondary text colour otherwise.
 */
package com.brasato.app.ui.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import com.brasato.app.ui.theme.AlltimeColors

@androidx.compose.runtime.Composable
fun EnviarIcon(podeEnviar: Boolean) {
    Icon(
        Icons.AutoMirrored.Filled.Send,
        "Enviar",
        tint = if (podeEnviar) AlltimeColors.accent else AlltimeColors.textSec
    )
}
