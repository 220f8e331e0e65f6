/*
 * Renders a rounded card that shows a UserTool's firmware and calibration details, headed by an
 * icon, a title and an edit button that hands the tap to the caller. Each detail row goes through
 * LinhaInfo, which puts a muted label at one edge and a bold value at the other. Date fields pass
 * through the formatarData extension, which reads the API's ISO form and rewrites it for display.
 * A missing, blank or unparseable value falls back to a dash instead of leaving the cell empty.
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
import androidx.compose.material.icons.filled.Speed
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
import com.brasato.app.ui.theme.AlltimeColors
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Seção "Calibração e firmware" do detalhe da unidade.
 *
 * Exibe a versão do firmware instalado, a data da última calibração e a
 * próxima calibração prevista. Tem um botão no topo que chama [onEditar].
 */
@Composable
fun DetailUnitCalibration(
    tool: UserTool,
    onEditar: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .background(AlltimeColors.card, RoundedCornerShape(16.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The inner Row takes weight 1f so it absorbs all spare width, which keeps the Editar
        // button pushed against the right edge.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.Filled.Speed,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = AlltimeColors.accent,
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    text = "CALIBRAÇÃO E FIRMWARE",
                    color = AlltimeColors.textSec,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.sp,
                )
            }
            TextButton(onClick = onEditar) { Text("Editar") }
        }

        // A whitespace-only firmware string is treated like null, so it shows the dash rather than
        // an apparently empty value.
        LinhaInfo("Firmware instalado", tool.firmwareVersion?.takeIf { it.isNotBlank() } ?: "—")
        // formatarData returns null both for an absent date and for a malformed one, such as a day
        // that does not exist in its month, so both cases show the dash.
        LinhaInfo("Última calibração", tool.ultimaCalibracao.formatarData() ?: "—")
        LinhaInfo("Próxima calibração", tool.proximaCalibracao.formatarData() ?: "—")
    }
}

@Composable
private fun LinhaInfo(rotulo: String, valor: String) {
    // SpaceBetween keeps the label left and the value right, and Top alignment keeps their first
    // lines level if the value wraps.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = rotulo,
            color = AlltimeColors.textSec,
            fontSize = 13.sp,
        )
        Text(
            text = valor,
            color = AlltimeColors.textPri,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/** Converte uma data `yyyy-MM-dd` da API para `dd/MM/yyyy`; null se não houver/for inválida. */
private fun String?.formatarData(): String? {
    // Blank input returns early, so only non-blank strings reach the parser.
    if (isNullOrBlank()) return null
    // runCatching turns the parse exception from a non-ISO string into null, leaving the caller's
    // dash fallback to cover it.
    return runCatching { LocalDate.parse(this, formatoApi).format(formatoTela) }.getOrNull()
}

/**
 * DateTimeFormatter instances are immutable and thread-safe, so both are built once here and
 * shared by every call.
 */
private val formatoApi: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE
private val formatoTela: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale("pt", "BR"))
