/*
 * Renders a rounded card with a valuation's estimated value in Brazilian reais, an "estimativa"
 * badge, an optional "desatualizado" notice and, when available, a sentence from
 * DetailValuationSpec.explicacao explaining how the value was reached. The composable checks its
 * inputs first and returns before emitting any layout. Both the main value and the explanation use
 * pt-BR currency formatting.
 */
package com.brasato.app.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brasato.app.data.model.ValuationResponse
import com.brasato.app.ui.theme.AlltimeColors

import java.text.NumberFormat
import java.util.Locale

/**
 * Bloco de valor estimado. Não renderiza nada se a avaliação não trouxe valor
 * estimado em BRL. [valuationDesatualizada] mostra um aviso "desatualizado".
 */
@Composable
fun DetailValuation(
    valuation: ValuationResponse?,
    modifier: Modifier = Modifier,
    valuationDesatualizada: Boolean = false,
) {
    val v = valuation ?: return
    // The checked value is not kept, so the value Text below reads the field again with !! and
    // depends on this check.
    v.estimatedValueBrl ?: return

    Column(
        modifier = modifier
            .background(AlltimeColors.card, RoundedCornerShape(16.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Valor estimado", color = AlltimeColors.textPri, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            // The weighted spacer takes the row's free width, which pushes the badge to the right
            // edge.
            Spacer(Modifier.weight(1f))
            Text(
                "estimativa",
                modifier = Modifier
                    .background(AlltimeColors.warning.copy(alpha = 0.15f), RoundedCornerShape(5.dp))
                    .padding(horizontal = 6.dp, vertical = 3.dp),
                color = AlltimeColors.warning,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        // For example, 1234.5 becomes roughly "R$ 1.234,50": a dot groups thousands, a comma
        // separates decimals, and two decimal places are always shown.
        Text(brl(v.estimatedValueBrl!!), color = AlltimeColors.success, fontSize = 30.sp, fontWeight = FontWeight.Bold)
        if (valuationDesatualizada) {
            Text("desatualizado", color = AlltimeColors.warning, fontSize = 10.sp)
        }
        // The explanation line appears only when the spec recognises the valuation's base source;
        // otherwise nothing is added under the value.
        DetailValuationSpec.explicacao(v)?.let {
            Text(it, color = AlltimeColors.textSec, fontSize = 12.sp)
        }
    }

}

/**
 * A new pt-BR currency formatter is created on every call, so no formatter instance is shared
 * between calls.
 */
private fun brl(d: Double): String =
    NumberFormat.getCurrencyInstance(Locale("pt", "BR")).format(d)
