/*
 * Turns atualizarRascunho into a String callback that passes each new draft text on unchanged.
 */
package com.brasato.app.ui.chat

internal class WarrantyChatRascunhoListener(
    private val vm: WarrantyChatViewModel
) : (String) -> Unit {
    override fun invoke(it: String) {
        vm.atualizarRascunho(it)
    }
}
