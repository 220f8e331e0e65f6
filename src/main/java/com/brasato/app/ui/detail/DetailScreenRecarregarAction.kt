package com.brasato.app.ui.detail

import kotlinx.coroutines.CoroutineScope

/** Recarrega todos os dados da tela. */
private class DetailScreenRecarregarAction(
    private val escopo: CoroutineScope,
    private val vm: DetailViewModel,
) : () -> Unit {
    /**
     * Reloads through recarregarTudo with the scope and view model given at construction.
     */
    override fun invoke() = recarregarTudo(escopo, vm)
}
