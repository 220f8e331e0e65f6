/*
 * Shows the user's tools: ToolsScreen collects the ToolsViewModel state, starts a reload when it
 * first enters composition and again on each pull-to-refresh, and builds two alert lists from the
 * loaded tools with ToolAlerts. The list body comes from ToolsLazyListContent, which receives
 * those lists, the raw state holder, the coroutine scope, the view model, the open-sheet holder
 * and the click callback. Which bottom sheet is shown depends only on sheetAberta, and each
 * sheet's dismiss lambda sets it back to null. The smaller composables and valorTotalLabel are
 * shared building blocks for cards, alerts, section labels and tool rows.
 */
package com.brasato.app.ui.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.brasato.app.AppConfig
import com.brasato.app.data.model.UserTool
import com.brasato.app.ui.theme.AlltimeColors
import java.text.NumberFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Pattern gives zero-padded day and month and a four-digit year, all separated by slashes; it is
 * not used inside this file.
 */
internal val formatoDataTela = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale("pt", "BR"))

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ToolsScreen(vm: ToolsViewModel, onToolClick: (String) -> Unit = {}) {
    // The State object is kept as well as the delegated value, because ToolsLazyListContent
    // receives the State holder itself rather than a value read at this point.
    val estado = vm.state.collectAsState()
    val state by estado
    // Coroutines launched from this scope are cancelled when ToolsScreen leaves composition.
    val scope = rememberCoroutineScope()

    // With the Unit key this runs once per entry into composition, not on recompositions.
    LaunchedEffect(Unit) {
        // Recarrega ferramentas + valor total (mesmo "puxar pra atualizar").
        recarregarTudo(scope, vm)
    }

    // Today's date is captured once and kept across recompositions, so it does not roll over while
    // the screen stays composed.
    val hoje = remember { LocalDate.now() }
    // Recomputed only when the tool list or hoje differs from the previous keys; otherwise the
    // cached list is reused.
    val vencendo = remember(state.ferramentas, hoje) { ToolAlerts.vencendoEmAte30Dias(state.ferramentas, hoje) }
    val semSerie = remember(state.ferramentas) { ToolAlerts.semNumeroDeSerie(state.ferramentas) }

    // Holds the sheet currently open; null means no sheet is shown.
    val sheetAberta = remember { mutableStateOf<SheetAberta?>(null) }

    // The spinner follows state.carregando, so it stays visible for as long as the view model
    // reports loading.
    val pullState = rememberPullRefreshState(
        refreshing = state.carregando,
        onRefresh = { recarregarTudo(scope, vm) }
    )

    Scaffold(
        topBar = {
            Text(
                "Ferramentas",
                color = AlltimeColors.textPri,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp)
            )
        },
        containerColor = AlltimeColors.bg
    ) { p ->
        Box(modifier = Modifier.padding(p).fillMaxSize().pullRefresh(pullState)) {
            // Content is a lambda built outside the Column call, so the alert lists and the sheet
            // holder reach the items through its parameters.
            LazyColumn(
                modifier = Modifier.fillMaxSize().background(AlltimeColors.bg),
                contentPadding = PaddingValues(vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                content = ToolsLazyListContent(vencendo, semSerie, estado, scope, vm, sheetAberta, onToolClick),
            )
            // Declared after the list inside the same Box, so it draws on top of the list,
            // anchored to the top centre.
            PullRefreshIndicator(
                refreshing = state.carregando,
                state = pullState,
                modifier = Modifier.align(Alignment.TopCenter),
                backgroundColor = AlltimeColors.card,
                contentColor = AlltimeColors.accent
            )
        }
    }

    // The sheets are composed after the Scaffold rather than inside it, and only one can be open
    // at a time.
    when (sheetAberta.value) {
        // The tool list, item count, BRL total and stale flag are passed straight from the state.
        SheetAberta.VALOR_TOTAL -> ValueBreakdownSheet(
            state.ferramentas,
            state.valorTotalItens,
            state.valorTotalBrl,
            state.valorTotalDesatualizado,
            { sheetAberta.value = null }
        )
        // Reuses the same list computed for the alerts, so the sheet and the alert show the same
        // tools.
        SheetAberta.VENCENDO -> ToolFilterSheet(
            "Garantia vencendo",
            vencendo,
            GarantiaSubtitle,
            { sheetAberta.value = null }
        )
        SheetAberta.SEM_SERIE -> ToolFilterSheet(
            "Sem número de série",
            semSerie,
            SemSerieSubtitle,
            { sheetAberta.value = null }
        )
        null -> Unit
    }
}

// Recarrega as ferramentas e o valor total em paralelo.
internal fun recarregarTudo(scope: CoroutineScope, vm: ToolsViewModel) {
    // The two loads are separate launches, so they run concurrently and neither waits for the
    // other.
    scope.launch { vm.carregar() }
    scope.launch { vm.carregarValorTotal() }
}

// Formata o valor total em BRL, sem centavos. null ou ≤ 0 → "—".
internal fun valorTotalLabel(total: Double?): String {
    // Zero and negative totals are treated like a missing value, for example 0.0 gives "—".
    if (total == null || total <= 0.0) return "—"
    val fmt = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))
    // Cents are rounded away, not truncated, so 1234.6 is formatted as R$ 1.235 with the pt-BR
    // grouping dot.
    fmt.maximumFractionDigits = 0
    return fmt.format(total)
}

/**
 * Card with the icon, a single-line value and a caption; the border uses the accent colour at 25%
 * opacity.
 */
@Composable
internal fun StatCard(title: String, value: String, icon: ImageVector, color: Color, modifier: Modifier = Modifier, aviso: Boolean = false) {
    Column(
        modifier = modifier.background(AlltimeColors.card, RoundedCornerShape(16.dp))
            .border(1.dp, color.copy(alpha=0.25f), RoundedCornerShape(16.dp))
            .padding(14.dp)
    ) {
        // A null content description marks the icon as decorative for accessibility services.
        Icon(icon, null, tint = color, modifier = Modifier.size(20.dp))
        Spacer(Modifier.height(6.dp))
        Text(value, color = AlltimeColors.textPri, fontSize = 20.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        Text(title, color = AlltimeColors.textSec, fontSize = 12.sp)
        // Aviso de valor desatualizado.
        if (aviso) {
            Text("não atualizado", color = AlltimeColors.warning, fontSize = 9.sp)
        }
    }
}

@Composable
internal fun AlertRow(icon: ImageVector, color: Color, message: String, modifier: Modifier = Modifier) {
    // Padding is 14dp horizontally and 12dp vertically.
    Row(
        modifier = modifier.fillMaxWidth().background(AlltimeColors.card, RoundedCornerShape(12.dp)).padding(14.dp, 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, null, tint = color, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(12.dp))
        Text(message, color = AlltimeColors.textPri, fontSize = 15.sp)
    }
}

// Rótulo de seção padronizado
@Composable
internal fun SectionHeader(title: String, icon: ImageVector, modifier: Modifier = Modifier) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, tint = AlltimeColors.accent, modifier = Modifier.size(14.dp))
        Spacer(Modifier.width(6.dp))
        // Kotlin's uppercase() is locale-independent, so the label converts the same way on every
        // device locale.
        Text(title.uppercase(), color = AlltimeColors.textSec, fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.2.sp)
    }
}

@Composable
internal fun ToolRow(tool: UserTool, modifier: Modifier = Modifier) {
    // Each row captures its own date once; estado and rotulo below are keyed only on tool, so they
    // are recomputed only when the tool changes.
    val hoje = remember { LocalDate.now() }
    val estado = remember(tool) { ToolAlerts.estadoGarantia(tool, hoje) }
    val rotulo = remember(tool) { ToolAlerts.rotuloGarantia(tool, hoje) }
    // The when has no else branch, so it must cover every EstadoGarantia value and fails to
    // compile if one is added.
    val corGarantia = when (estado) {
        ToolAlerts.EstadoGarantia.VENCIDA -> AlltimeColors.danger
        ToolAlerts.EstadoGarantia.VENCE_EM_BREVE -> AlltimeColors.warning
        ToolAlerts.EstadoGarantia.VALIDA -> AlltimeColors.success
        ToolAlerts.EstadoGarantia.SEM_GARANTIA -> AlltimeColors.textSec
    }

    Row(
        modifier = modifier.fillMaxWidth().background(AlltimeColors.card, RoundedCornerShape(14.dp))
            .border(1.dp, AlltimeColors.textPri.copy(alpha=0.05f), RoundedCornerShape(14.dp))
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Ícone ou Imagem
        val imgUrl = tool.master?.imageUrl
        // A white tile is used behind a product image, while a faint accent tile is used behind
        // the category icon.
        Box(
            modifier = Modifier.size(44.dp)
                .background(
                    if (imgUrl != null) Color.White else AlltimeColors.accent.copy(alpha=0.15f),
                    RoundedCornerShape(10.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            if (imgUrl != null) {
                AsyncImage(
                    model = "${AppConfig.IMAGE_ORIGIN}$imgUrl",
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                // When master is absent the category passed is null, and categoryIcon decides the
                // fallback.
                Icon(categoryIcon(tool.master?.category), null, tint = AlltimeColors.accent, modifier = Modifier.size(18.dp))
            }
        }
        
        Spacer(Modifier.width(14.dp))
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A weight with fill false lets a long name shrink and truncate so the status
                // badge stays visible, without pushing the badge to the far edge for short names.
                Text(tool.displayName, color = AlltimeColors.textPri, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, modifier = Modifier.weight(1f, false))
                Spacer(Modifier.width(6.dp))
                Box(
                    modifier = Modifier
                        .background(statusColor(tool.status).copy(alpha=0.2f), RoundedCornerShape(4.dp))
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                ) {
                    // The same status colour is used for the text and, at 20% opacity, for the
                    // badge background.
                    Text(statusLabel(tool.status), color = statusColor(tool.status), fontSize = 9.sp, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A missing brand renders as empty text, keeping the row height steady.
                Text(tool.marca ?: "", color = AlltimeColors.textSec, fontSize = 12.sp)
                // Store purchases get an extra bag icon and label next to the brand.
                if (tool.isStorePurchase) {
                    Spacer(Modifier.width(6.dp))
                    Icon(Icons.Filled.ShoppingBag, null, tint = AlltimeColors.accent, modifier = Modifier.size(10.dp))
                    Spacer(Modifier.width(2.dp))
                    Text("Loja Alltime", color = AlltimeColors.accent, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        // Indicador de garantia.
        Spacer(Modifier.width(8.dp))
        // The right-hand column shows a dot and a label, both in the warranty colour chosen above.
        Column(horizontalAlignment = Alignment.End) {
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .background(corGarantia, CircleShape)
            )
            Spacer(Modifier.height(2.dp))
            Text(rotulo, color = corGarantia, fontSize = 10.sp, fontWeight = FontWeight.Medium)
        }
    }
}
