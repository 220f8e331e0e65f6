/*
 * Label for the save button that changes its text while a save is running.
 */
package com.brasato.app.ui.addtool

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
private fun RowScope.SalvarFerramentaButtonText(estado: State<AddToolUiState>) {
    // Reading estado.value here makes the label recompose whenever the salvando flag changes.
    Text(if (estado.value.salvando) "Salvando…" else "Salvar ferramenta")
}
