/*
 * Renders a settings screen with an account card and a purchase-claim card, both driven by two
 * view models. On first composition it calls vm.carregar(), and the collected SettingsViewModel
 * state then picks which account message shows. Two local flags control the claim dialog and the
 * sign-out confirmation dialog. Closing the claim dialog goes on to address confirmation only when
 * the claim state has linked items. Sign-out waits for vm.sair() before calling onSaiu.
 * SettingsCard gives both cards the same frame and uppercase heading.
 */
package com.brasato.app.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brasato.app.ui.theme.AlltimeColors

import kotlinx.coroutines.launch

/**
 * onAbrirConfirmarEndereco defaults to a no-op, so a caller that omits it gets a confirm-address
 * button and a claim-close path that do nothing.
 */
@Composable
fun SettingsScreen(
    vm: SettingsViewModel,
    claimVm: ClaimViewModel,
    onSaiu: () -> Unit,
    onAbrirConfirmarEndereco: () -> Unit = {}
) {
    // collectAsState recomposes the screen on every new state, so the account card follows the
    // view model's flags as they change.
    val state by vm.state.collectAsState()
    // This scope is tied to the composition, so the sign-out coroutine is cancelled if the screen
    // leaves composition before vm.sair() returns.
    val scope = rememberCoroutineScope()
    // Both dialog flags live in remember, not rememberSaveable, so a configuration change
    // recreates them as false and closes an open dialog.
    var confirmandoSaida by remember { mutableStateOf(false) }
    var resgatandoCompra by remember { mutableStateOf(false) }

    // Carrega o status assim que a tela abre.
    LaunchedEffect(Unit) { vm.carregar() }

    Scaffold(topBar = { AlltimeTopBar(title = "Configurações") }, containerColor = AlltimeColors.bg) { pad ->
        Column(
            Modifier.padding(pad).fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            SettingsCard("Conta") {
                // The when has no else branch, and carregando is tested first. While loading, the
                // spinner wins whatever the status is. A status outside the four listed strings
                // shows no message, only the sign-out button below.
                when {
                    state.carregando -> {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CircularProgressIndicator(
                                color = AlltimeColors.gold,
                                strokeWidth = 2.dp,
                                modifier = Modifier.size(16.dp)
                            )
                            Spacer(Modifier.width(8.dp))
                            Text("Carregando...", color = AlltimeColors.textSec, fontSize = 14.sp)
                        }
                    }
                    // Both pending statuses share one message and are told apart nowhere on this
                    // screen.
                    state.status == "aguardando_pagamento" || state.status == "pendente_revisao_manual" -> {
                        Text(
                            "Seu pagamento ainda não foi confirmado. Assim que a confirmação " +
                                "automática estiver reestabelecida, o app te avisa para confirmar o endereço.",
                            color = AlltimeColors.textSec,
                            fontSize = 14.sp
                        )
                        // Errors show only in the two pending branches. The "ativo" branch never
                        // shows state.erro.
                        state.erro?.let {
                            Spacer(Modifier.height(8.dp))
                            Text(it, color = Color(0xFFEF5350), fontSize = 13.sp)
                        }
                    }
                    state.status == "aguardando_endereco" -> {
                        Text("Seu pagamento foi confirmado. Falta informar o endereço pra receber suas ferramentas.", color = AlltimeColors.gold, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(12.dp))
                        // This is the only branch with its own route to address confirmation. The
                        // other route is closing the claim dialog with linked items.
                        Button(
                            onClick = onAbrirConfirmarEndereco,
                            colors = goldButtonColors(),
                            shape = RoundedCornerShape(12.dp),
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text("Confirmar seu endereço", color = Color.Black, fontWeight = FontWeight.Bold)
                        }
                        state.erro?.let {
                            Spacer(Modifier.height(8.dp))
                            Text(it, color = Color(0xFFEF5350), fontSize = 13.sp)
                        }
                    }
                    // This branch shows only the subscriber text. It has no error line and no
                    // action button.
                    state.status == "ativo" -> {
                        Text("Você é assinante: acesso a todas as ferramentas e resgate de uma ferramenta física da sua escolha.", color = AlltimeColors.textSec, fontSize = 14.sp)
                    }
                }
                // The spacer and sign-out button sit outside the when, so they appear in every
                // branch, including while loading.
                Spacer(Modifier.height(12.dp))
                TextButton(onClick = { confirmandoSaida = true }) {
                    Text("Sair da conta", color = Color(0xFFEF5350))
                }
            }
            SettingsCard("Resgatar Compra") {
                Text(
                    "Já comprou na Kiwify e seu acesso não apareceu aqui? Informe o e-mail da compra pra vincular à sua conta.",
                    color = AlltimeColors.textSec,
                    fontSize = 14.sp
                )
                Spacer(Modifier.height(12.dp))
                // claimVm.limpar() runs before the flag opens the dialog. Whatever it resets is
                // therefore reset before ClaimDialog composes and before onFechar later reads
                // itensVinculados.
                Button(
                    onClick = { claimVm.limpar(); resgatandoCompra = true },
                    colors = goldButtonColors(),
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Resgatar compra", color = Color.Black, fontWeight = FontWeight.Bold)
                }
            }
        }
    }

    // ClaimDialog is composed only while resgatandoCompra is true. Setting it false in onFechar
    // removes the dialog on the next recomposition.
    if (resgatandoCompra) {
        // onFechar reads claimVm.state.value when the dialog is dismissed, not a value captured
        // at composition, so it sees the latest claim result.
        ClaimDialog(
            vm = claimVm,
            onFechar = {
                resgatandoCompra = false
                // Só quem achou compra entra no fluxo de endereço — cancelar/sem compra não dispara isso.
                if (claimVm.state.value.itensVinculados != null) onAbrirConfirmarEndereco()
            }
        )
    }

    if (confirmandoSaida) {
        // Tapping outside the dialog or pressing back clears the flag without signing out. This
        // matches the Cancelar button.
        AlertDialog(
            onDismissRequest = { confirmandoSaida = false },
            containerColor = AlltimeColors.card,
            title = { Text("Deseja realmente sair?", color = AlltimeColors.textPri) },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // vm.sair() is awaited inside the coroutine, so the dialog closes and
                        // onSaiu runs only after it returns normally. If it throws, neither of the
                        // next two lines runs.
                        vm.sair()
                        confirmandoSaida = false
                        // onSaiu comes last, after the flag is cleared, so the caller navigates
                        // away with the dialog already dismissed.
                        onSaiu()
                    }
                }) { Text("Sair", color = Color(0xFFEF5350)) }
            },
            dismissButton = {
                TextButton(onClick = { confirmandoSaida = false }) { Text("Cancelar", color = AlltimeColors.gold) }
            }
        )
    }
}

/**
 * Wraps each section in a full-width rounded card with an uppercase heading. The caller's content
 * is placed in the same Column below a 12 dp gap.
 */
@Composable
private fun SettingsCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(AlltimeColors.card, RoundedCornerShape(16.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The title is uppercased here, so SettingsCard("Conta") shows "CONTA" without the caller
        // changing its text.
        Text(title.uppercase(), color = AlltimeColors.textSec, fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.2.sp)
        Spacer(Modifier.height(12.dp))
        // content runs with the Column as its receiver, so ColumnScope modifiers in the caller's
        // content apply to this card's column.
        content()
    }
}
