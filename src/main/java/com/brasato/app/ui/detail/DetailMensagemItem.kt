/*
 * Renders a lazy-list row with a message banner, a warning icon and a retry button. The colour is
 * read from the shared UI state on each composition. The retry button hands off to recarregarTudo,
 * which launches both reloads in the given scope.
 */
package com.brasato.app.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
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

/** Faixa de mensagem (cor de aviso ao mostrar cache, senao cor de perigo) com botao para recarregar. */
internal class DetailMensagemItem(
    private val estado: State<DetailUiState>,
    private val mensagem: String,
    private val escopo: CoroutineScope,
    private val vm: DetailViewModel,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Reading estado.value inside the composable subscribes this item to the state, so
        // toggling mostrandoCache recolours it on recomposition.
        val cor = if (estado.value.mostrandoCache) AlltimeColors.warning else AlltimeColors.danger
        // The background uses the same colour at 12% opacity, so the banner tint always matches
        // the icon.
        val corFundo = cor.copy(alpha = 0.12f)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(corFundo, RoundedCornerShape(12.dp))
                .padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Filled.Warning,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = cor,
            )
            Spacer(Modifier.width(10.dp))
            // Weight 1 comes from RowScope and lets the text take the remaining width, which
            // pushes the button to the end of the row.
            Text(
                text = mensagem,
                modifier = Modifier.weight(1f),
                color = AlltimeColors.textPri,
                fontSize = 13.sp,
            )
            // The click only launches coroutines in escopo and does not wait for them, so it
            // returns immediately.
            TextButton(onClick = { recarregarTudo(escopo, vm) }) {
                Text("Tentar novamente")
            }
        }
    }
}
