/*
 * Builds bottom sheets that list tools. Both public sheets go through the generic ListaSheet,
 * which shows a title, a lazy list keyed by each row's tool id and an optional footer below it.
 * ValueBreakdownSheet feeds it the rows from PortfolioBreakdown.linhas, each with a price, plus a
 * footer with the total; ToolFilterSheet feeds plain tools, each with its caption.
 */
package com.brasato.app.ui.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brasato.app.data.model.PortfolioItem
import com.brasato.app.data.model.UserTool
import com.brasato.app.ui.theme.AlltimeColors
import java.text.NumberFormat
import java.util.Locale

/** Painel com o valor estimado de cada ferramenta, do maior para o menor, e o total. */
@Composable
internal fun ValueBreakdownSheet(
    tools: List<UserTool>,
    items: List<PortfolioItem>,
    totalBrl: Double?,
    desatualizado: Boolean,
    onDismiss: () -> Unit,
) {
    // Brazilian currency format, so 1234.5 is shown as "R$ 1.234,50".
    val reais = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))
    // Row order comes from PortfolioBreakdown.linhas, and each row's tool supplies the list key; a
    // row whose priceBrl is null shows "—" instead of a value.
    ListaSheet("Patrimônio", onDismiss, PortfolioBreakdown.linhas(tools, items), { it.tool }, rodape = {
        Row(Modifier.fillMaxWidth().padding(20.dp, 12.dp), Arrangement.SpaceBetween) {
            Text("Total", color = AlltimeColors.textSec, fontSize = 14.sp)
            // desatualizado only appends a note; the total text itself always comes from
            // valorTotalLabel, which also receives a null totalBrl.
            Text(
                valorTotalLabel(totalBrl) + if (desatualizado) " (não atualizado)" else "",
                color = AlltimeColors.textPri, fontSize = 16.sp, fontWeight = FontWeight.Bold,
            )
        }
    }) { linha ->
        ToolListSheetRow(linha.tool, linha.tool.marca.orEmpty(), trailing = {
            Text(linha.priceBrl?.let(reais::format) ?: "—", color = AlltimeColors.textPri, fontSize = 14.sp)
        })
    }
}

/** Painel com as ferramentas de um alerta, cada uma com a sua [legenda]. */
@Composable
internal fun ToolFilterSheet(
    titulo: String,
    tools: List<UserTool>,
    legenda: (UserTool) -> String,
    onDismiss: () -> Unit,
) {
    // The tools are the rows themselves, so the key lambda returns each row unchanged.
    ListaSheet(titulo, onDismiss, tools, { it }) { ToolListSheetRow(it, legenda(it)) }
}

/**
 * Generic sheet body: tool maps a row of any type to the UserTool whose id keys it, and linha
 * draws the row.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun <T> ListaSheet(
    titulo: String,
    onDismiss: () -> Unit,
    linhas: List<T>,
    tool: (T) -> UserTool,
    rodape: @Composable () -> Unit = {},
    linha: @Composable (T) -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = AlltimeColors.bg) {
        Text(titulo, color = AlltimeColors.textPri, fontSize = 18.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp))
        LazyColumn(
            Modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Keys must be unique within the list, so each tool id may appear in only one row;
            // duplicate keys make LazyColumn throw.
            items(linhas, key = { tool(it).id }) { linha(it) }
        }
        // The footer sits after the list inside the sheet; the default empty footer draws nothing.
        rodape()
    }
}
