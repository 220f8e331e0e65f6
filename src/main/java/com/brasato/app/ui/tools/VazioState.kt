/*
 * Shows a centred placeholder for an account with no tools: a grey tool icon, a heading and a hint
 * pointing the user to the add action.
 */
package com.brasato.app.ui.tools

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brasato.app.ui.theme.AlltimeColors

/** Lista vazia: a conta ainda não tem ferramentas. */
@Composable
internal fun VazioState() {
    // Full width lets the horizontal centring use the whole screen, and the 48dp vertical padding
    // keeps the message clear of what surrounds it.
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is decorative, so it has no content description; the two texts below carry the
        // message.
        Icon(Icons.Filled.Build, null, tint = AlltimeColors.textSec, modifier = Modifier.size(32.dp))
        Spacer(Modifier.height(12.dp))
        Text("Nenhuma ferramenta ainda", color = AlltimeColors.textPri, fontSize = 16.sp)
        Spacer(Modifier.height(4.dp))
        // Centre alignment keeps the hint centred when it wraps to a second line inside the 32dp
        // side padding.
        Text(
            "Toque em Adicionar para cadastrar a primeira.",
            color = AlltimeColors.textSec, fontSize = 13.sp, textAlign = TextAlign.Center,
        )
    }
}
