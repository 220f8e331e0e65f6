/*
 * Draws the detail screen's action hub as a three-column grid of tiles. The tiles come from
 * DetailActionTilesSpec.of(tool) and keep that order, filling rows left to right. When a tile is
 * tapped, its ActionTileId picks what happens: the IA, NOTA and GARANTIA tiles call the caller's
 * callbacks, and the MANUAL, VIDEO and APP tiles open a link from tool.master in an external
 * activity. The baixandoNota flag is the only state the caller supplies; while it is true, the
 * NOTA tile shows a spinner and ignores taps.
 */
package com.brasato.app.ui.detail

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.QuestionAnswer
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brasato.app.data.model.UserTool
import com.brasato.app.ui.theme.AlltimeColors

/**
 * HUB DE AÇÕES da tela de detalhe (grade de 3 colunas, sem card externo). As ações vêm de
 * [DetailActionTilesSpec.of]; se a lista vier vazia, nada é desenhado.
 */
@Composable
fun DetailActions(
    tool: UserTool,
    onPerguntarIA: () -> Unit,
    onAcionarGarantia: () -> Unit,
    onAbrirNotaFiscal: () -> Unit,
    baixandoNota: Boolean,
    modifier: Modifier = Modifier
) {
    /** Abre o link. CURTO-CIRCUITO: link ausente/EM BRANCO → SILÊNCIO (NUNCA abre nada sozinho). */
    fun abrirUrl(context: Context, url: String?) {
        // A null, empty or whitespace-only URL returns here before any intent is built, so a tile
        // whose link is missing does nothing when tapped.
        val v = url?.takeIf { it.isNotBlank() } ?: return
        // Any exception from startActivity is discarded, so the tap silently has no effect. This
        // happens, for example, when no installed app can handle the URI.
        runCatching {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(v)))
        }
    }

    val context = LocalContext.current
    // master may be null, and the safe calls below then pass null to abrirUrl, which turns those
    // taps into no-ops.
    val m = tool.master
    val acoes = DetailActionTilesSpec.of(tool)
    // Returns before BoxWithConstraints, so an empty action list adds nothing to the layout, not
    // even an empty box.
    if (acoes.isEmpty()) return

    // Grade regular de 3 colunas com largura INTEIRA DIVIDIDA igualmente.
    BoxWithConstraints(modifier = modifier) {
        val gap = 10.dp
        // Two gaps separate three cells. For example, a maxWidth of 360.dp gives (360 − 20) / 3 ≈
        // 113.3.dp per cell.
        val cellWidth = (maxWidth - gap * 2) / 3
        Column(verticalArrangement = Arrangement.spacedBy(gap)) {
            // Splits the actions into rows of at most three. With five actions, the second row
            // holds two fixed-width cells aligned to the start, and the third slot stays empty.
            acoes.chunked(3).forEach { linha ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(gap),
                    verticalAlignment = Alignment.Top
                ) {
                    linha.forEach { acao ->
                        val bloqueado = acao.id == ActionTileId.NOTA && baixandoNota
                        val rotulo = if (bloqueado) "Baixando…" else acao.titulo
                        ActionTile(
                            titulo = rotulo,
                            icone = iconePara(acao.id),
                            onClick = {
                                when (acao.id) {
                                    ActionTileId.IA -> onPerguntarIA()
                                    ActionTileId.MANUAL -> abrirUrl(context, m?.officialManualUrl)
                                    ActionTileId.VIDEO -> abrirUrl(context, m?.usageVideoUrl)
                                    ActionTileId.APP -> abrirUrl(context, m?.companionAppUrl)
                                    ActionTileId.NOTA -> onAbrirNotaFiscal()
                                    ActionTileId.GARANTIA -> onAcionarGarantia()
                                }
                            },
                            // Célula com largura FIXA (1/3 da largura disponível, descontados os espaços).
                            modifier = Modifier.width(cellWidth),
                            desabilitado = bloqueado
                        )
                    }
                }
            }
        }
    }
}

/**
 * This when is an expression, so it must cover every ActionTileId. A new id will not compile until
 * it is given an icon here.
 */
private fun iconePara(id: ActionTileId): ImageVector = when (id) {
    ActionTileId.IA      -> Icons.Filled.QuestionAnswer
    ActionTileId.MANUAL  -> Icons.Filled.MenuBook
    ActionTileId.VIDEO   -> Icons.Filled.PlayCircle
    ActionTileId.GARANTIA -> Icons.Filled.Shield
    ActionTileId.NOTA    -> Icons.Filled.Description
    ActionTileId.APP       -> Icons.Filled.PhoneAndroid
}

/** Ação: ícone grande em cima, título centralizado embaixo — toque no bloco inteiro. */
@Composable
private fun ActionTile(
    titulo: String,
    icone: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    desabilitado: Boolean = false
) {
    Column(
        modifier = modifier
            .background(AlltimeColors.card, RoundedCornerShape(14.dp))
            .clickable(enabled = !desabilitado, onClick = onClick)
            .padding(horizontal = 6.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        if (desabilitado) {
            // The spinner uses the same 28.dp size as the icon, so the tile's height does not
            // change when it switches to the loading state.
            CircularProgressIndicator(modifier = Modifier.size(28.dp), color = AlltimeColors.accent)
        } else {
            Icon(
                imageVector = icone,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = AlltimeColors.accent
            )
        }
        Spacer(Modifier.height(8.dp))
        // Titles are cut after two lines. Rows align their cells at the top, so tiles in the same
        // row can end at different heights.
        Text(
            text = titulo,
            color = AlltimeColors.textPri,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 2
        )
    }
}
