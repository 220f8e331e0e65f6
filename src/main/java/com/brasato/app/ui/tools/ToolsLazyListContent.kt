/*
 * Turns one snapshot of the tools screen state into `LazyColumn` items. The order is an optional
 * error banner, the stats row, alert rows and the "Ferramentas" title, then exactly one of a
 * spinner, the empty state or the tool rows. `vencendo` and `semSerie` arrive already filtered;
 * this class only counts and displays them. Tapping an alert writes the matching `SheetAberta`
 * value into `sheetAberta`, and tapping a tool row passes its id to `onToolClick`.
 */
package com.brasato.app.ui.tools

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.brasato.app.data.model.UserTool
import com.brasato.app.ui.theme.AlltimeColors

import kotlinx.coroutines.CoroutineScope

/**
 * Conteúdo do `LazyColumn` da tela de ferramentas: erro, cabeçalho,
 * alertas, lista de ferramentas e estados vazio/carregando.
 */
internal class ToolsLazyListContent(
    private val vencendo: List<UserTool>,
    private val semSerie: List<UserTool>,
    private val estado: State<ToolsUiState>,
    private val escopo: CoroutineScope,
    private val vm: ToolsViewModel,
    private val sheetAberta: MutableState<SheetAberta?>,
    private val onToolClick: (String) -> Unit,
) : (LazyListScope) -> Unit {
    /**
     * `estado.value` is read again at each check rather than cached, so every branch follows the
     * state as it is when the list content is built.
     */
    override fun invoke(lc: LazyListScope) {
        // Banner de erro inline.
        estado.value.erro?.let { erro ->
            lc.item { WarningItem(estado, erro, escopo, vm) }
        }
        // The stats row is always added, even when the list is empty or still loading.
        lc.item { StatsRowItem(vencendo, estado, sheetAberta) }
        // The alert area appears only when tools exist, so an empty or loading list shows no alert
        // rows and no extra spacing.
        if (estado.value.ferramentas.isNotEmpty()) {
            lc.item { Spacer(Modifier.height(10.dp)) }
            // With no alerts, a 16dp spacer follows the 10dp one, leaving a 26dp gap before the
            // title.
            if (vencendo.isEmpty() && semSerie.isEmpty()) {
                lc.item { Spacer(Modifier.height(16.dp)) }
            } else {
                // Tocar num alerta abre o bottom sheet correspondente.
                if (vencendo.isNotEmpty()) {
                    lc.item {
                        // The text adds an "s" only for counts above 1: a size of 1 gives "1
                        // garantia vencendo em até 30 dias", and a size of 3 gives "3 garantias
                        // …".
                        AlertRow(
                            icon = Icons.Filled.Schedule,
                            color = AlltimeColors.warning,
                            message = "${vencendo.size} garantia${if (vencendo.size > 1) "s" else ""} vencendo em até 30 dias",
                            modifier = Modifier
                                .padding(horizontal = 16.dp)
                                .clickable { sheetAberta.value = SheetAberta.VENCENDO },
                        )
                    }
                }
                if (semSerie.isNotEmpty()) {
                    lc.item {
                        AlertRow(
                            icon = Icons.Filled.Warning,
                            color = AlltimeColors.danger,
                            message = "${semSerie.size} ferramenta${if (semSerie.size > 1) "s" else ""} sem número de série",
                            modifier = Modifier
                                .padding(horizontal = 16.dp)
                                .clickable { sheetAberta.value = SheetAberta.SEM_SERIE },
                        )
                    }
                }
            }
        }
        // The title is always added, whatever the loading or error state.
        lc.item {
            Text("Ferramentas", modifier = Modifier.padding(horizontal = 16.dp))
        }
        // The spinner replaces the list only on the first load; a reload that already has tools
        // keeps showing the rows below.
        if (estado.value.carregando && estado.value.ferramentas.isEmpty()) {
            lc.item {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 48.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(color = AlltimeColors.brandAccent)
                }
            }
        } else if (estado.value.ferramentas.isEmpty() && estado.value.erro == null && !estado.value.carregando) {
            // The empty state needs an empty list, no error and no loading. An empty list with an
            // error falls through to the last branch, which adds no rows, so only the banner
            // explains it. In that branch each `id` must be unique, because `LazyColumn` rejects
            // duplicate keys.
            lc.item { VazioState() }
        } else {
            // Uma linha por ferramenta, com chave estável pelo id.
            lc.items(estado.value.ferramentas, key = { it.id }) { f ->
                ToolRow(
                    f,
                    Modifier
                        .padding(horizontal = 16.dp)
                        .clickable { onToolClick(f.id) },
                )
            }
        }
    }
}
