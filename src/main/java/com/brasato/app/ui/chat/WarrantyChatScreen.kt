/*
 * Renders the warranty chat for one tool from a single WarrantyChatViewModel state: a top bar with
 * the tool's name and, once a request exists, its protocol and status; a spinner during the first
 * load, then the message list; and an input row at the bottom. The initial load runs once on
 * entry, and every return to the foreground pulls new messages. The input row switches on whether
 * state.request is null: without a request the draft goes out through an open-request button, with
 * one it is sent as a message through an icon button.
 */
package com.brasato.app.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.brasato.app.data.model.UserTool
import com.brasato.app.ui.theme.AlltimeColors
import kotlinx.coroutines.launch

/**
 * Chat de garantia de uma ferramenta da loja: acha a solicitação aberta e mostra as mensagens;
 * sem solicitação aberta, o rascunho vira a descrição do problema que abre uma.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WarrantyChatScreen(vm: WarrantyChatViewModel, tool: UserTool?, onBack: () -> Unit) {
    // The State object is kept besides the delegated value so WarrantyChatListaBuilder can be
    // handed the State itself and read the current value when the list is built.
    val estado = vm.state.collectAsState()
    val state by estado
    // Coroutines started by the lifecycle observer run in this scope, which is cancelled when the
    // screen leaves composition.
    val escopo = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current

    // Keyed on Unit, so carregarInicial runs once per entry into composition, not on each
    // recomposition or resume.
    LaunchedEffect(Unit) { vm.carregarInicial() }
    // De volta ao primeiro plano, busca as mensagens novas da loja.
    DisposableEffect(lifecycleOwner) {
        // Adding an observer to a lifecycle that is already resumed delivers ON_RESUME right away,
        // so a pull can run while the initial load is still in progress.
        val observer = LifecycleEventObserver { _, evento ->
            if (evento == Lifecycle.Event.ON_RESUME) escopo.launch { carregarMensagensPull(vm) }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The effect is keyed on lifecycleOwner, so a different owner disposes this result and
        // registers a fresh observer on the new lifecycle.
        WarrantyChatObserverDisposable(lifecycleOwner, observer)
    }

    Scaffold(
        containerColor = AlltimeColors.bg,
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        // trim drops the trailing spaces when model or brand are missing; a null
                        // tool gives just "Garantia —".
                        Text("Garantia — ${tool?.marca.orEmpty()} ${tool?.modelo.orEmpty()}".trim())
                        state.request?.let {
                            // Second line only once a request exists; a null protocolo leaves just
                            // the status label after trim.
                            Text("${it.protocolo.orEmpty()} ${it.statusLabel}".trim(), color = AlltimeColors.textSec, fontSize = 12.sp)
                        }
                    }
                },
                navigationIcon = { WarrantyChatVoltarButton(onBack) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = AlltimeColors.bg),
            )
        },
    ) { inner ->
        Column(Modifier.padding(inner).fillMaxSize()) {
            // The spinner box takes the same weighted space as the list, so the input row stays at
            // the bottom in both cases.
            if (state.carregandoInicial) {
                Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = AlltimeColors.accent)
                }
            } else {
                // The builder gets the State rather than a snapshot of it, so the items come from
                // the value current when the list content runs.
                LazyColumn(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    content = WarrantyChatListaBuilder(estado),
                )
            }
            val semSolicitacao = state.request == null
            // A draft of only spaces cannot be sent, nor can another one while enviando is true.
            val podeEnviar = state.rascunho.isNotBlank() && !state.enviando
            Row(
                Modifier.fillMaxWidth().padding(12.dp),
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // onValueChange goes to the view model through a listener object, so the field
                // shows only what the view model stores back into rascunho.
                OutlinedTextField(
                    value = state.rascunho,
                    onValueChange = WarrantyChatRascunhoListener(vm),
                    placeholder = { Text(if (semSolicitacao) "Descreva o problema…" else "Mensagem para a loja…") },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = AlltimeColors.textPri,
                        unfocusedTextColor = AlltimeColors.textPri,
                        cursorColor = AlltimeColors.accent,
                        focusedBorderColor = AlltimeColors.accent,
                        unfocusedBorderColor = AlltimeColors.card,
                    ),
                    modifier = Modifier.weight(1f),
                    maxLines = 4,
                    shape = RoundedCornerShape(12.dp),
                )
                // Without a request, the draft is the problem description that opens one.
                if (semSolicitacao) {
                    // Also disabled during the initial load, so a request cannot be opened before
                    // the screen knows whether an open one already exists.
                    Button(
                        onClick = WarrantyChatAbrirAction(escopo, vm),
                        enabled = podeEnviar && !state.carregandoInicial,
                        colors = ButtonDefaults.buttonColors(containerColor = AlltimeColors.accent, contentColor = AlltimeColors.bg),
                    ) { Text("Abrir solicitação") }
                } else {
                    // No carregandoInicial check here, because this branch only appears once
                    // request is non-null; EnviarIcon receives podeEnviar as well.
                    IconButton(onClick = EnviarMensagemAction(escopo, vm), enabled = podeEnviar) { EnviarIcon(podeEnviar) }
                }
            }
        }
    }
}
