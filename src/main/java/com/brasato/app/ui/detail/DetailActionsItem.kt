/*
 * Wraps DetailActions as a full-width lazy-list item and passes the AI-chat and warranty callbacks
 * straight through. The invoice button launches a coroutine in the supplied scope that calls
 * vm.baixarNota. When that call returns a PDF, it opens it with abrirNota. A null result opens
 * nothing.
 */
package com.brasato.app.ui.detail

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.brasato.app.data.model.UserTool
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DetailActionsItem(
    private val tool: UserTool,
    private val onAbrirChatIA: () -> Unit,
    private val onAbrirGarantia: () -> Unit,
    private val escopo: CoroutineScope,
    private val vm: DetailViewModel,
    private val context: Context,
    private val estado: State<DetailUiState>
) {
    @Composable
    fun LazyItemScope.Content() {
        DetailActions(
            tool = tool,
            onPerguntarIA = onAbrirChatIA,
            onAcionarGarantia = onAbrirGarantia,
            onAbrirNotaFiscal = {
                escopo.launch {
                    val pdf = vm.baixarNota()
                    if (pdf != null) abrirNota(context, tool.id, pdf)
                }
            },
            baixandoNota = estado.value.baixandoNota,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
