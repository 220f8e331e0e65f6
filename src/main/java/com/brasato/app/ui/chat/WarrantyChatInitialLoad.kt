/*
 * Private suspending helper that runs the first message load through carregarMensagens.
 */
package com.brasato.app.ui.chat

private suspend fun carregarMensagensInicial(
    vm: WarrantyChatViewModel
) {
    vm.carregarMensagens()
}
