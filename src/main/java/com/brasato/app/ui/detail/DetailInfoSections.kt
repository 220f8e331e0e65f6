/*
 * Builds the detail page's expandable info blocks from a possibly null MasterTool.
 * DetailInfoSectionsSpec.of picks which sections to show and in what order. Each section's id
 * picks its icon through iconePara, and its content picks the body: a key/value SpecsTable for
 * spec lists, or plain text otherwise. Nothing is held between recompositions; the output comes
 * only from the tool passed in.
 */
package com.brasato.app.ui.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brasato.app.data.model.MasterTool
import com.brasato.app.data.model.SpecItem
import com.brasato.app.data.model.displayString
import com.brasato.app.ui.theme.AlltimeColors

/**
 * Bloco de seções expansíveis da página de detalhes.
 * Renderiza uma seção por campo técnico do [MasterTool] que esteja preenchido (omite os
 * vazios). Cada seção é envolvida por [ExpandableInfoSection] e o conteúdo é renderizado
 * de acordo com o seu [InfoSectionContent].
 *
 * Silencioso (retorna sem nada) quando não há seções, inclusive com `tool` nulo.
 */
@Composable
fun DetailInfoSections(
    tool: MasterTool?,
    modifier: Modifier = Modifier
) {
    // A null tool, or one whose technical fields are all empty or blank, yields an empty list
    // here.
    val specs = DetailInfoSectionsSpec.of(tool)
    // Returning before the Column means the caller's modifier and the 10dp spacing are never laid
    // out, so no empty gap is left when there is nothing to show.
    if (specs.isEmpty()) return

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        specs.forEach { spec ->
            ExpandableInfoSection(
                spec.titulo,
                iconePara(spec.id)
            ) {
                // Text content is shown exactly as stored, since the spec only drops blank strings
                // and never trims.
                when (val conteudo = spec.conteudo) {
                    is InfoSectionContent.Specs -> SpecsTable(conteudo.itens)
                    is InfoSectionContent.Texto -> Text(
                        text = conteudo.texto,
                        color = AlltimeColors.textPri,
                        fontSize = 14.sp
                    )
                }
            }
        }
    }
}

/** Ícone temático por seção. */
private fun iconePara(id: InfoSectionId): ImageVector = when (id) {
    // This when is the function's expression body and has no else branch, so adding an
    // InfoSectionId case requires an icon mapping here before it compiles.
    InfoSectionId.ESPECIFICACOES -> Icons.AutoMirrored.Filled.List
    InfoSectionId.GARANTIA -> Icons.Filled.Shield
    InfoSectionId.CALIBRACAO -> Icons.Filled.Speed
    InfoSectionId.FIRMWARE -> Icons.Filled.Memory
    InfoSectionId.MANUTENCAO -> Icons.Filled.Build
}

/** Tabela chave/valor densa, com linhas de fundo alternado. */
@Composable
private fun SpecsTable(specs: List<SpecItem>) {
    Column {
        // Row parity sets the background: with three items, rows 0 and 2 get textPri at 4% alpha
        // and row 1 gets the card colour, giving the striped look.
        specs.forEachIndexed { i, item ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        if (i % 2 == 0) AlltimeColors.textPri.copy(alpha = 0.04f)
                        else AlltimeColors.card
                    )
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The label and the value both use weight(1f), so each takes half the row width,
                // and long text wraps inside its own half.
                Text(
                    text = item.label,
                    color = AlltimeColors.textSec,
                    fontSize = 13.sp,
                    modifier = Modifier.weight(1f)
                )
                // The value is right-aligned, and with Alignment.Top a multi-line value keeps its
                // first line level with the label.
                Text(
                    text = item.displayString(),
                    color = AlltimeColors.textPri,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.End,
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}
