/*
 * Shows a full-width rounded banner with a warning icon, the given message and a retry button. The
 * color comes from the state's mostrandoCache flag: the warning color when it is true, and the
 * danger color otherwise. The retry button calls recarregarTudo with the caller's scope and view
 * model, so the reload runs in the coroutine scope passed in.
 */
package com.brasato.app.ui.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brasato.app.ui.theme.AlltimeColors
import kotlinx.coroutines.CoroutineScope

// ─── WarningItem ──────────────────────────────────────────────────────────────

@Composable
internal fun WarningItem(
    estado: State<ToolsUiState>,
    mensagem: String,
    escopo: CoroutineScope,
    vm: ToolsViewModel,
) = run {
    // This one color is used for both the icon tint and the 12% alpha background, so the two
    // always match.
    val cor = if (estado.value.mostrandoCache) AlltimeColors.warning else AlltimeColors.danger
    // Modifier order matters here. The first padding sits outside the background, so the 16.dp
    // side margins stay uncolored. The padding after the background adds 12.dp of space inside the
    // colored area.
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .background(cor.copy(alpha = 0.12f), RoundedCornerShape(12.dp))
            .padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Filled.Warning,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = cor,
        )
        Spacer(Modifier.width(10.dp))
        // weight(1f) lets the text fill the leftover width. A long message wraps instead of
        // pushing the button out of the row.
        Text(
            mensagem,
            modifier = Modifier.weight(1f),
            color = AlltimeColors.textPri,
            fontSize = 13.sp,
        )
        TextButton(onClick = { recarregarTudo(escopo, vm) }) {
            Text("Tentar novamente", color = AlltimeColors.textSec, fontSize = 13.sp)
        }
    }
}
