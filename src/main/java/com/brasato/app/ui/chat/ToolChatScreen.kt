package com.brasato.app.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brasato.app.data.model.ToolQuestion
import com.brasato.app.ui.theme.AlltimeColors
import kotlinx.coroutines.launch

/**
 * Renders the chat around the view model's state and returns user actions to it: typing goes to
 * atualizarRascunho and the send button to enviar, while the list redraws from each new state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ToolChatScreen(
    vm: ToolChatViewModel,
    marca: String?,
    modelo: String?,
    onVoltar: () -> Unit,
) {
    // Every emission of vm.state recomposes the screen, so the list, input field and button always
    // show the latest state snapshot.
    val state by vm.state.collectAsState()
    // This scope is tied to the composition, so a send started here is cancelled if the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    // Keyed on Unit, so the history loads once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.carregarHistorico() }

    // Keyed on the count, so this runs only when a question is added or removed, not when an
    // existing answer changes. The header sits at list index 0, so the newest question is at
    // index size.
    LaunchedEffect(state.perguntas.size) {
        // On first composition the list is empty, so only the header exists and no scroll is made.
        if (state.perguntas.isNotEmpty()) {
            listState.animateScrollToItem(state.perguntas.size)
        }
    }

    Scaffold(
        containerColor = AlltimeColors.bg,
        topBar = {
            TopAppBar(
                title = { Text("Assistente IA") },
                navigationIcon = {
                    IconButton(onClick = onVoltar) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = AlltimeColors.bg),
            )
        },
    ) { inner ->
        Column(
            modifier = Modifier
                .padding(inner)
                .fillMaxSize()
                .background(AlltimeColors.bg),
        ) {
            // Weight 1f gives the list all height left after the input row, which keeps the input
            // pinned at the bottom.
            LazyColumn(
                state = listState,
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // The header always occupies index 0, which is why the scroll effect targets
                // perguntas.size rather than size minus one.
                item {
                    Text(
                        "Pergunte sobre a ${marca.orEmpty()} ${modelo.orEmpty()} — garantia, uso, manutenção, calibração…",
                        color = AlltimeColors.textSec, fontSize = 13.sp,
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center,
                    )
                }
                // Keying by id lets the lazy list keep each item's state across updates;
                // LazyColumn throws if two questions share the same id.
                items(state.perguntas, key = { it.id }) { q ->
                    QuestionBubbles(q)
                }
                // The typing indicator follows the last question, so it appears under the newest
                // exchange while a send is in progress.
                if (state.enviando) {
                    item { TypingIndicator() }
                }
                // An error, when present, is the last item in the list, below any typing
                // indicator.
                state.erro?.let { e ->
                    item { Text(e, color = AlltimeColors.danger, fontSize = 12.sp) }
                }
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The field shows only what is in state.rascunho, so each keystroke has to pass
                // through atualizarRascunho before it appears.
                OutlinedTextField(
                    value = state.rascunho,
                    onValueChange = vm::atualizarRascunho,
                    placeholder = { Text("Digite sua pergunta…") },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = AlltimeColors.textPri,
                        unfocusedTextColor = AlltimeColors.textPri,
                        focusedContainerColor = AlltimeColors.card,
                        unfocusedContainerColor = AlltimeColors.card,
                        cursorColor = AlltimeColors.accent,
                        focusedBorderColor = AlltimeColors.accent,
                        unfocusedBorderColor = AlltimeColors.card,
                    ),
                    modifier = Modifier.weight(1f),
                    maxLines = 4,
                    shape = RoundedCornerShape(12.dp),
                )
                // Sending needs a draft with at least one non-space character and no send in
                // progress; for example, a draft of "   " keeps the button disabled.
                val podeEnviar = state.rascunho.isNotBlank() && !state.enviando
                // Disabling the button while enviando is true stops a second tap from starting
                // another send.
                IconButton(
                    onClick = { scope.launch { vm.enviar() } },
                    enabled = podeEnviar,
                ) {
                    Icon(
                        Icons.AutoMirrored.Filled.Send,
                        contentDescription = "Enviar",
                        tint = if (podeEnviar) AlltimeColors.accent else AlltimeColors.textSec,
                    )
                }
            }
        }
    }
}

/**
 * Shows one stored exchange as two bubbles, with the user's question on the right and the answer
 * on the left.
 */
@Composable
private fun QuestionBubbles(q: ToolQuestion) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Pergunta do usuário — bolha à direita
        Row(modifier = Modifier.fillMaxWidth()) {
            // The weighted spacer takes the width the text leaves over, which pushes the question
            // bubble to the right edge.
            Spacer(Modifier.weight(1f).widthIn(min = 40.dp))
            Text(
                q.question,
                modifier = Modifier
                    .background(AlltimeColors.accent.copy(alpha = 0.9f), RoundedCornerShape(12.dp))
                    .padding(10.dp),
                color = Color.Black,
                fontSize = 14.sp,
            )
        }
        // Resposta do assistente — bolha à esquerda
        Row(modifier = Modifier.fillMaxWidth()) {
            // The answer text is drawn whatever it holds, so an empty answer still gives a small
            // padded bubble.
            Text(
                q.answer,
                modifier = Modifier
                    .background(AlltimeColors.card, RoundedCornerShape(12.dp))
                    .padding(10.dp),
                color = AlltimeColors.textPri,
                fontSize = 14.sp,
            )
            // This mirrors the question row, so the spare width falls on the right and the answer
            // sits on the left.
            Spacer(Modifier.weight(1f).widthIn(min = 40.dp))
        }
    }
}
