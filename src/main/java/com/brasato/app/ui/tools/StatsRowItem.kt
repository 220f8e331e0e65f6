/*
 * Draws a row of three equal-width stat cards for the tools screen: the number of tools, the total
 * value, and how many items were passed in as expiring. The total-value and expiring cards are
 * clickable and write a SheetAberta constant into the shared sheetAberta state through
 * setSheetAberta, so whatever observes that state decides which sheet opens. The tools card has no
 * click action. Every value is read from estado.value, so the row recomposes when the UI state
 * changes.
 */
package com.brasato.app.ui.tools

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brasato.app.ui.theme.AlltimeColors

@Composable
internal fun StatsRowItem(
    vencendo: List<com.brasato.app.data.model.UserTool>,
    estado: State<ToolsUiState>,
    sheetAberta: MutableState<SheetAberta?>,
) = run {
    Row(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each of the three cards uses weight(1f), so the width left after the two 12.dp gaps is
        // split into equal thirds.
        StatCard(
            title = "Ferramentas",
            value = estado.value.ferramentas.size.toString(),
            icon = Icons.Filled.Build,
            color = AlltimeColors.accent,
            modifier = Modifier.weight(1f),
        )
        // The label comes from valorTotalLabel applied to valorTotalBrl, and the card receives
        // valorTotalDesatualizado as its aviso flag.
        val valorTotalTexto = valorTotalLabel(estado.value.valorTotalBrl)
        StatCard(
            title = "Valor Total",
            value = valorTotalTexto,
            icon = Icons.Filled.AttachMoney,
            color = AlltimeColors.success,
            modifier = Modifier
                .weight(1f)
                .clickable { sheetAberta.setSheetAberta(SheetAberta.VALOR_TOTAL) },
            aviso = estado.value.valorTotalDesatualizado,
        )
        // The color depends on the list passed in: an empty list gives textSec, while a list of 3
        // gives the warning color and shows "3".
        StatCard(
            title = "Vencendo",
            value = vencendo.size.toString(),
            icon = Icons.Filled.Schedule,
            color = if (vencendo.isEmpty()) AlltimeColors.textSec else AlltimeColors.warning,
            modifier = Modifier
                .weight(1f)
                .clickable { sheetAberta.setSheetAberta(SheetAberta.VENCENDO) },
        )
    }
}
