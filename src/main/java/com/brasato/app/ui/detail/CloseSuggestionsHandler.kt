package com.brasato.app.ui.detail

/**
 * Fecha as sugestões da nota fiscal.
 */
internal class CloseSuggestionsHandler(
    private val vm: DetailViewModel
) : () -> Unit {
    override fun invoke() {
        // Runs synchronously on the caller's thread, unlike the handlers that launch coroutines.
        vm.fecharSugestoesNota()
    }
}
