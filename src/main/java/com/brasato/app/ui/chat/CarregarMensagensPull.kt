/*
 * Exposes carregarMensagens as a top-level suspend function that returns once that call completes.
 */
package com.brasato.app.ui.chat

suspend fun carregarMensagensPull(vm: WarrantyChatViewModel) {
    vm.carregarMensagens()
}
