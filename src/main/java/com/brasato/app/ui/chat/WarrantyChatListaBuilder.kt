/*
 * Fills the chat's lazy list from the current WarrantyChatUiState, in this order: an optional
 * request description bubble, one bubble per message, then either a spinner or an empty-state
 * text, and last any error text. State is read through estado.value on each invoke instead of
 * being captured once, so every rebuild reflects the latest values.
 */
package com.brasato.app.ui.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.sp
import com.brasato.app.ui.theme.AlltimeColors

// Shown while the first page of messages is still loading
private val carregandoItem: @Composable LazyItemScope.() -> Unit = {
    CircularProgressIndicator()
}

// Shown when the conversation has no messages yet
private val semMensagensItem: @Composable LazyItemScope.() -> Unit = {
    Text(text = "Nenhuma mensagem ainda.")
}

internal class WarrantyChatListaBuilder(
    private val estado: State<WarrantyChatUiState>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The description bubble comes first and appears only when request exists and its
        // descricao is not blank; it is passed false, the same flag as messages not from the
        // store.
        estado.value
            .request
            ?.descricao
            ?.takeIf(String::isNotBlank)
            ?.also {
                lazyColumn.item {
                    Balao(it, false)
                }
            }
        // Message ids are the item keys, so ids must be unique within mensagens, or LazyColumn
        // rejects the duplicate keys.
        lazyColumn.items(
            items = estado.value.mensagens,
            key = { it.id },
            itemContent = { msg ->
                Balao(msg.texto, msg.isFromStore)
            }
        )
        // This check and the next are mutually exclusive. An empty list shows the spinner while
        // loading and the empty text otherwise. When messages exist, neither item appears.
        if (
            estado.value.carregandoMensagens &&
            estado.value.mensagens.isEmpty()
        ) {
            lazyColumn.item(
                content = carregandoItem
            )
        }
        if (
            estado.value.mensagens.isEmpty() &&
            !estado.value.carregandoMensagens
        ) {
            lazyColumn.item(
                content = semMensagensItem
            )
        }
        // The error line is added after all other items, so it can appear next to messages or the
        // empty state.
        estado.value.erro?.let {
            lazyColumn.item {
                Text(
                    text = it,
                    fontSize = 12.sp,
                    color = AlltimeColors.danger
                )
            }
        }
    }
}
