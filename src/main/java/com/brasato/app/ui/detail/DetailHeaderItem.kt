/*
 * Renders DetailHeader as a full-width lazy-list item and turns its edit callbacks into writes of
 * true to the two MutableState flags it receives. Nothing here sets them back to false.
 */
package com.brasato.app.ui.detail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.brasato.app.data.model.UserTool

internal class DetailHeaderItem(
    private val tool: UserTool,
    private val editandoSerial: MutableState<Boolean>,
    private val editandoIdentidade: MutableState<Boolean>
) {
    @Composable
    fun LazyItemScope.Content() {
        DetailHeader(
            tool = tool,
            onEditarSerial = { editandoSerial.value = true },
            // Identidade manual só pra ferramenta própria.
            onCorrigirDados = if (tool.origem == "propria") { { editandoIdentidade.value = true } } else null,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
