/*
 * Wraps DetailNotes as a lazy-list item that shows the tool's current notes and the saving flag
 * from estado. Saving launches vm.editarNotas with the entered text in the given coroutine scope.
 * This keeps the suspend call out of composition.
 */
package com.brasato.app.ui.detail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.brasato.app.data.model.UserTool
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DetailNotesItem(
    private val tool: UserTool,
    private val estado: State<DetailUiState>,
    private val escopo: CoroutineScope,
    private val vm: DetailViewModel
) {
    @Composable
    fun LazyItemScope.Content() {
        DetailNotes(
            notasAtuais = tool.notas,
            salvando = estado.value.salvandoEdicao,
            onSalvar = { texto -> escopo.launch { vm.editarNotas(texto) } },
            modifier = Modifier.fillMaxWidth()
        )
    }
}
