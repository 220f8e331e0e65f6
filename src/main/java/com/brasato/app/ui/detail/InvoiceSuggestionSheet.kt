/*
 * Shows a full-height bottom sheet that lists invoice items as cards, each with a headline, the
 * description, an optional price and, at the right, either an add button or a check icon. The
 * composable keeps no state of its own. The caller owns the set of added ids, so it must add the
 * item's itemId to adicionados after onAdicionar for that row to switch to the check icon. Swiping
 * the sheet away and tapping Fechar both end in onFechar.
 */
package com.brasato.app.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brasato.app.data.model.InvoiceOtherItem
import com.brasato.app.ui.theme.AlltimeColors

/** Sheet com os outros itens da nota; cada um pode ser adicionado com [+ Adicionar]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InvoiceSuggestionSheet(
    itens: List<InvoiceOtherItem>,
    moeda: String?,
    adicionados: Set<String>,
    onAdicionar: (InvoiceOtherItem) -> Unit,
    onFechar: () -> Unit,
) {
    // skipPartiallyExpanded = true makes the sheet open straight to its expanded height instead of
    // stopping at a half-height state first.
    ModalBottomSheet(
        onDismissRequest = onFechar,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = AlltimeColors.bg,
    ) {
        Column(Modifier.fillMaxWidth()) {
            // SpaceBetween pushes the title to the left edge and the Fechar button to the right
            // edge of the same row.
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "Esta nota também tem:",
                    color = AlltimeColors.textPri,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                // Routes to the same callback as onDismissRequest, so the caller handles every way
                // of closing in one place.
                TextButton(onClick = onFechar) { Text("Fechar") }
            }
            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Rows are keyed by itemId so Compose keeps each row's identity when the list
                // changes, which means itemId must be unique within itens.
                items(itens, key = { it.itemId }) { item ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(AlltimeColors.card, RoundedCornerShape(12.dp))
                            .padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) gives the text column all width left over after the icon or
                        // button, keeping that control at the right edge.
                        Column(Modifier.weight(1f)) {
                            // marca + modelo, com fallback pra descrição.
                            val principal = (item.brand.orEmpty() + " " + item.model.orEmpty()).trim()
                                .ifEmpty { item.description }
                            // For brand "Acme" and a null model, the headline is "Acme". If both
                            // are null, the trimmed text is empty and the description is used, so
                            // the description then appears in both lines.
                            Text(
                                principal,
                                color = AlltimeColors.textPri,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                            // The description is capped at two lines so long invoice text doesn't
                            // stretch the card.
                            Text(
                                item.description,
                                color = AlltimeColors.textSec,
                                fontSize = 12.sp,
                                maxLines = 2,
                            )
                            // A price is shown only when both the price and moeda are non-null.
                            // For moeda "R$", the line reads "R$ " followed by the price's string
                            // form.
                            item.price?.let { p ->
                                if (moeda != null) {
                                    Text(
                                        "$moeda $p",
                                        color = AlltimeColors.success,
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.SemiBold,
                                    )
                                }
                            }
                        }
                        // The check icon has no click action, so an item can be added only once
                        // from this sheet.
                        if (adicionados.contains(item.itemId)) {
                            Icon(
                                Icons.Filled.CheckCircle,
                                contentDescription = "Adicionada",
                                tint = AlltimeColors.success,
                                modifier = Modifier.size(20.dp),
                            )
                        } else {
                            // The whole item is passed back, and the button stays visible until
                            // the caller's set contains that itemId.
                            TextButton(onClick = { onAdicionar(item) }) { Text("+ Adicionar") }
                        }
                    }
                }
                // This trailing spacer adds 24dp after the last card, on top of the content
                // padding, so the final card isn't flush with the sheet's bottom edge.
                item {
                    Spacer(Modifier.height(24.dp))
                }
            }
        }
    }
}
