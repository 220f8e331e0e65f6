/*
 * Renders a purchase card for one tool. It picks an origin label, icon and tint from two facts:
 * whether the tool was bought in the store, and whether the valuation carries a purchase shop. It
 * then shows an optional edit button, the purchase date and the unit price. The date and price
 * arrive as strings on UserTool and pass through the private helpers below. Each helper returns
 * null on missing or unparseable input, so the matching line is simply left out.
 */
package com.brasato.app.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brasato.app.data.model.UserTool
import com.brasato.app.data.model.ValuationResponse
import com.brasato.app.ui.theme.AlltimeColors

import java.text.NumberFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Currency
import java.util.Locale

/**
 * Parses the API form year-month-day; any other shape makes parseData return null.
 */
private val formatoApi: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE
/**
 * Display form day/month/year, used after the "Compra em" prefix.
 */
private val formatoTela: DateTimeFormatter =
    DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale("pt", "BR"))

/**
 * Card mostrando onde o item foi comprado, quando e por quanto.
 * Usa `dataCompra` e `precoUnit` da própria `UserTool` e o `lojaCompra`
 * da `ValuationResponse`.
 */
@Composable
fun DetailPurchase(
    tool: UserTool,
    valuation: ValuationResponse?,
    modifier: Modifier = Modifier,
    onEditar: (() -> Unit)? = null,
) {
    val lojaCompra = valuation?.lojaCompra
    // Store purchase takes precedence: even when lojaCompra is present, the label stays "Loja
    // Alltime".
    val origem = when {
        tool.isStorePurchase -> "Loja Alltime"
        lojaCompra != null -> lojaCompra
        else -> "Adicionada por você"
    }
    // The Person icon marks only the fallback case, where neither source applies; this condition
    // must stay in step with the else branch of origem above.
    val origemIcon = when {
        !tool.isStorePurchase && lojaCompra == null -> Icons.Filled.Person
        else -> Icons.Filled.Storefront
    }
    // Same condition as the icon, so the fallback origin is also drawn in the muted secondary
    // colour.
    val origemTint = when {
        !tool.isStorePurchase && lojaCompra == null -> AlltimeColors.textSec
        else -> AlltimeColors.accent
    }

    val dataCompra = parseData(tool.dataCompra)
    val precoFormatado = precoFormatado(tool.precoUnit, tool.moeda)

    Column(
        modifier = modifier
            .background(AlltimeColors.card, RoundedCornerShape(16.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = "ONDE COMPROU",
                color = AlltimeColors.textSec,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp,
            )
            // The edit button is composed only when a callback is passed, so callers that omit
            // onEditar get a read-only card.
            if (onEditar != null) {
                TextButton(onClick = onEditar) {
                    Text("Editar", color = AlltimeColors.accent, fontSize = 12.sp)
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
        // No content description is given because the origin text beside the icon carries the
        // meaning.
        Icon(
            imageVector = origemIcon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = origemTint,
        )
        Spacer(Modifier.width(10.dp))
        // Weight 1f lets this column take the leftover width, which pushes the price to the right
        // edge of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = origem,
                color = AlltimeColors.textPri,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // Shown exactly when origem was taken from lojaCompra, marking the shop name as read
            // from the receipt.
            if (!tool.isStorePurchase && lojaCompra != null) {
                Text(
                    text = "Lido da nota fiscal",
                    color = AlltimeColors.textSec,
                    fontSize = 10.sp,
                )
            }
            if (dataCompra != null) {
                Text(
                    text = "Compra em ${formatarData(dataCompra)}",
                    color = AlltimeColors.textSec,
                    fontSize = 12.sp,
                )
            }
        }
        if (precoFormatado != null) {
            Text(
                text = precoFormatado,
                color = AlltimeColors.textPri,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
}

private fun parseData(data: String?): LocalDate? {
    // Null, empty or whitespace-only input yields null before any parsing is attempted.
    if (data.isNullOrBlank()) return null
    // A malformed string throws a parse exception, which becomes null so the date line is hidden.
    return runCatching { LocalDate.parse(data, formatoApi) }.getOrNull()
}

private fun formatarData(data: LocalDate): String = data.format(formatoTela)

private fun precoFormatado(precoUnit: String?, moeda: String?): String? {
    if (precoUnit == null) return null
    // A non-numeric price, such as "12,50" with a comma, gives null here and hides the price text.
    val valor = precoUnit.toDoubleOrNull() ?: return null
    // With a null moeda this falls back to BRL, so "12.5" formats as R$ 12,50 under Brazilian
    // conventions. An unknown code makes Currency.getInstance throw, and the fallback then prints
    // the raw code and the Double, e.g. "XYZ 12.5".
    return runCatching {
        NumberFormat.getCurrencyInstance(Locale("pt", "BR")).apply {
            currency = Currency.getInstance(moeda ?: "BRL")
        }.format(valor)
    }.getOrElse { "${moeda ?: "BRL"} $valor" }
}
