/*
 * Turns the suspending abrir call into a no-argument callback; each call launches a new coroutine
 * in escopo.
 */
package com.brasato.app.ui.chat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class WarrantyChatAbrirAction(
    private val escopo: CoroutineScope,
    private val vm: WarrantyChatViewModel
) : () -> Unit {
    override fun invoke() {
        escopo.launch { vm.abrir() }
    }
}
