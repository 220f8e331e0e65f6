package com.brasato.app.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brasato.app.data.model.UserTool
import com.brasato.app.ui.theme.AlltimeColors
import com.brasato.app.ui.tools.ToolAlerts

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * ISO_LOCAL_DATE accepts only yyyy-MM-dd with no time or offset. Any other shape makes parseData
 * return null, and the purchase row is then hidden.
 */
private val formatoApi = DateTimeFormatter.ISO_LOCAL_DATE
private val formatoTela = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale("pt", "BR"))

/**
 * Card "Garantia" do Detail. Reusa a lógica de garantia de [ToolAlerts]
 * (garantiaEfetiva/estadoGarantia/rotuloGarantia).
 *
 * Cores por estado: VENCIDA→danger, VENCE_EM_BREVE→warning, VALIDA→success,
 * SEM_GARANTIA→textSec.
 *
 * - Se [tool] não tem data de garantia resolvível (garantiaEfetiva == null) →
 *   exibe "Não definida".
 * - Quando a garantia veio do fallback warrantyMonths do mestre, exibe a dica
 *   "aplicada automaticamente".
 */
@Composable
fun DetailWarranty(
    tool: UserTool,
    modifier: Modifier = Modifier,
) {
    // Read once and passed to both estadoGarantia and rotuloGarantia, so the colour and the label
    // are computed for the same day. It is only re-read when this composable recomposes.
    val hoje = LocalDate.now()

    // A única fonte de garantia é ToolAlerts.
    val efetiva = ToolAlerts.garantiaEfetiva(tool)

    val estado = ToolAlerts.estadoGarantia(tool, hoje)

    // Cor semântica vinda do estado calculado por ToolAlerts.
    val cor: Color = when (estado) {
        // This when has no else branch, so adding a value to EstadoGarantia will stop compilation
        // here until it gets a colour.
        ToolAlerts.EstadoGarantia.VENCIDA -> AlltimeColors.danger
        ToolAlerts.EstadoGarantia.VENCE_EM_BREVE -> AlltimeColors.warning
        ToolAlerts.EstadoGarantia.VALIDA -> AlltimeColors.success
        ToolAlerts.EstadoGarantia.SEM_GARANTIA -> AlltimeColors.textSec
    }

    // Background is applied before padding, so the 16dp padding falls inside the rounded card
    // rather than around it.
    Column(
        modifier = modifier
            .background(AlltimeColors.card, RoundedCornerShape(16.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Título fixo da seção.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon is decorative because the "GARANTIA" text next to it carries the meaning. A
            // null description keeps screen readers from announcing it.
            Icon(
                imageVector = Icons.Filled.Shield,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = AlltimeColors.accent,
            )
            Spacer(Modifier.width(6.dp))
            Text(
                text = "GARANTIA",
                color = AlltimeColors.textSec,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp,
            )
        }

        // Data formatada dd/MM/yyyy + rótulo gerado por ToolAlerts na cor do estado.
        if (efetiva != null) {
            // The colour comes from estado, which is computed separately from efetiva. The date
            // and label share it so they always match.
            Text(
                text = formatarData(efetiva.data),
                color = cor,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = ToolAlerts.rotuloGarantia(tool, hoje),
                color = cor,
                fontSize = 12.sp,
            )
        } else {
            // Sem data de garantia resolvível.
            Text(
                text = "Não definida",
                color = AlltimeColors.textSec,
                fontSize = 14.sp,
            )
        }

        // Fallback: garantia derivada do warrantyMonths do catálogo mestre.
        if (efetiva != null && efetiva.derivada && tool.master?.warrantyMonths != null) {
            // This hint needs master.warrantyMonths to be non-null as well, because the text
            // interpolates it. If it were null, the sentence would print "null meses".
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Filled.AutoAwesome,
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = AlltimeColors.textSec,
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    text = "Aplicada automaticamente: ${tool.master?.warrantyMonths} meses de " +
                        "garantia do fabricante a partir da compra.",
                    color = AlltimeColors.textSec,
                    fontSize = 11.sp,
                )
            }
        }

        // Data de compra mostrada apenas se parsear.
        parseData(tool.dataCompra)?.let { compra ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Filled.CalendarMonth,
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = AlltimeColors.textSec,
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    text = "Comprada em ${formatarData(compra)}",
                    color = AlltimeColors.textSec,
                    fontSize = 11.sp,
                )
            }
        }
    }
}

/** Parseia a dataCompra (ISO yyyy-MM-dd) defensivamente. Nunca lança. */
private fun parseData(data: String?): LocalDate? =
    if (data.isNullOrBlank()) null else runCatching { LocalDate.parse(data, formatoApi) }.getOrNull()

/** Formata uma data para exibição em dd/MM/yyyy. */
private fun formatarData(data: LocalDate): String = data.format(formatoTela)
