/*
 * Wraps the view model as a String callback, forwarding each value to atualizarRascunho.
 */
package com.brasato.app.ui.chat

class AtualizarRascunhoListener(private val vm: WarrantyChatViewModel) :
    (String) -> Unit {
    override fun invoke(it: String) {
        vm.atualizarRascunho(it)
    }
}
