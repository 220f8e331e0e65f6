package com.brasato.app.ui.chat

/**
 * Function object that forwards each new text to atualizarRascunho on vm.
 */
class AtualizarRascunhoLambda(private val vm: com.brasato.app.ui.chat.WarrantyChatViewModel) :
    (String) -> Unit {
    override fun invoke(it: String) {
        vm.atualizarRascunho(it)
    }
}
