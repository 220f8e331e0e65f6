/*
 * A no-argument callback that starts vm.enviar in the given scope and returns without waiting.
 */
package com.brasato.app.ui.chat

import kotlinx.coroutines.launch

class EnviarMensagemAction(
    private val escopo: kotlinx.coroutines.CoroutineScope,
    private val vm: WarrantyChatViewModel
) : () -> Unit {
    override fun invoke() {
        // The launched job's lifetime follows escopo, not the caller.
        escopo.launch { vm.enviar() }
    }
}
