/*
 * An immutable snapshot of the chat screen: the request, its messages, the draft text, and flags
 * for loading, sending and errors.
 */
package com.brasato.app.ui.chat

import com.brasato.app.data.model.WarrantyMessage
import com.brasato.app.data.model.WarrantyRequest

/**
 * The defaults describe an empty screen before any data arrives.
 */
data class WarrantyChatUiState(
    val carregandoInicial: Boolean = false,
    val request: WarrantyRequest? = null,
    val mensagens: List<WarrantyMessage> = emptyList(),
    val rascunho: String = "",
    val enviando: Boolean = false,
    val carregandoMensagens: Boolean = false,
    val erro: String? = null,
)
