/*
 * Renders the header card for one user tool on its detail screen. It shows the catalog image,
 * brand, model, display name, a status badge and a store-purchase badge, then a serial row and an
 * optional category row. An optional button to correct the data sits underneath. The card holds no
 * state of its own: everything comes from the UserTool, and user actions go straight back to the
 * caller through the two callbacks.
 */
package com.brasato.app.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Sell
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.brasato.app.AppConfig
import com.brasato.app.data.model.UserTool
import com.brasato.app.ui.theme.AlltimeColors
import com.brasato.app.ui.tools.statusColor
import com.brasato.app.ui.tools.statusLabel

/**
 * onEditarSerial defaults to a no-op, so the serial row is still clickable but does nothing unless
 * the caller supplies a handler. onCorrigirDados is nullable, and passing null removes the
 * correction button entirely rather than disabling it.
 */
@Composable
fun DetailHeader(tool: UserTool, modifier: Modifier = Modifier, onEditarSerial: () -> Unit = {}, onCorrigirDados: (() -> Unit)? = null) {
    Column(
        modifier = modifier
            .background(AlltimeColors.card, RoundedCornerShape(16.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Main row: gaveta + marca/modelo + status
        Row(verticalAlignment = Alignment.Top) {
            // Imagem do catálogo na gaveta
            tool.master?.imageUrl?.let { imageUrl ->
                Box(
                    modifier = Modifier
                        .size(72.dp)
                        .background(Color.White, RoundedCornerShape(14.dp)),
                ) {
                    // The URL is a plain string join of AppConfig.IMAGE_ORIGIN and imageUrl with
                    // no separator added, so any slash between them must already be in one of the
                    // two values. ContentScale.Fit keeps the whole image visible inside the 4dp
                    // inset of the 72dp white box.
                    AsyncImage(
                        model = AppConfig.IMAGE_ORIGIN + imageUrl,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize().padding(4.dp),
                        contentScale = ContentScale.Fit,
                    )
                }
                // The spacer sits inside the let, so a tool without a catalog image gets no
                // leading gap and the text column starts at the card's left padding.
                Spacer(Modifier.width(14.dp))
            }

            // weight(1f) gives this column all the width left over after the image and the status
            // column. That keeps the badges pinned to the right edge even when the names are long.
            Column(modifier = Modifier.weight(1f)) {
                // Marca em destaque
                Text(
                    text = tool.marca ?: "—",
                    color = AlltimeColors.accent,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                )
                // Modelo
                tool.modelo?.let {
                    // Model is the only one of the three text lines that can disappear; a null
                    // brand still renders, as a dash.
                    Text(text = it, color = AlltimeColors.textPri, fontSize = 18.sp)
                }
                // Nome/descrição
                Text(
                    text = tool.displayName,
                    color = AlltimeColors.textSec,
                    fontSize = 13.sp,
                )
            }

            // End alignment right-aligns both badges against each other when the store badge is
            // present.
            Column(horizontalAlignment = Alignment.End) {
                // Status badge
                Box(
                    modifier = Modifier
                        .background(statusColor(tool.status).copy(alpha = 0.2f), RoundedCornerShape(8.dp))
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                ) {
                    // The text and the badge background take the same statusColor, with the
                    // background at 20% alpha, so each status gets a tinted pill in its own color.
                    Text(
                        text = statusLabel(tool.status),
                        color = statusColor(tool.status),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // Badge Loja Alltime (apenas ferramentas compradas na loja)
                if (tool.isStorePurchase) {
                    // The spacer is inside the condition, so the status badge leaves no trailing
                    // gap when the tool was not bought in the store.
                    Spacer(Modifier.height(6.dp))
                    Box(
                        modifier = Modifier
                            .background(AlltimeColors.accent.copy(alpha = 0.15f), RoundedCornerShape(6.dp))
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                    ) {
                        Text("Loja Alltime", color = AlltimeColors.accent, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }

        // Botão editar nº de série + meta row: category
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // Número de série, clicável para edição
            Row(
                modifier = Modifier.clickable(onClick = onEditarSerial),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Null and blank serials are treated alike. For example, a serial of "  " gets the
                // accent tint and the prompt text, just as null does.
                Icon(
                    Icons.Filled.Bookmark,
                    null,
                    modifier = Modifier.size(14.dp),
                    tint = if (!tool.serial.isNullOrBlank()) AlltimeColors.textSec else AlltimeColors.accent,
                )
                Spacer(Modifier.width(4.dp))
                // The same isNullOrBlank test drives the icon tint, the text and its color, which
                // keeps all three consistent. A serial "AB12" renders as "S/N: AB12" in secondary
                // color.
                Text(
                    text  = if (!tool.serial.isNullOrBlank()) "S/N: ${tool.serial}" else "Adicionar nº de série",
                    color = if (!tool.serial.isNullOrBlank()) AlltimeColors.textSec else AlltimeColors.accent,
                    fontSize = 12.sp,
                )
            }
            // This row appears only when both master and its category are non-null. When it is
            // absent, the serial row stands alone.
            tool.master?.category?.let {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.Sell, null, modifier = Modifier.size(14.dp), tint = AlltimeColors.textSec)
                    Spacer(Modifier.width(4.dp))
                    Text(it, color = AlltimeColors.textSec, fontSize = 12.sp)
                }
            }
        }

        // Botão de correção de dados (aparece somente se onCorrigirDados != null)
        onCorrigirDados?.let { onToggle ->
            TextButton(
                onClick = onToggle,
                modifier = Modifier.padding(0.dp),
            ) {
                // Inside the TextButton's row scope, the icon, the spacer and the label line up
                // horizontally. Every part takes the accent color.
                Icon(Icons.Filled.Edit, null, modifier = Modifier.size(14.dp), tint = AlltimeColors.accent)
                Spacer(Modifier.width(4.dp))
                Text(
                    "Corrigir marca / modelo",
                    fontSize = 12.sp,
                    color = AlltimeColors.accent,
                )
            }
        }
    }
}
