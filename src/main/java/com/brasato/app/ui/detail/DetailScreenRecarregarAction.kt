package com.brasato.app.ui.detail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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

/** Recarrega a ferramenta e a avaliação, em paralelo, no [escopo] da tela. */
internal fun recarregarTudo(escopo: CoroutineScope, vm: DetailViewModel) {
    escopo.launch { vm.carregar() }
    escopo.launch { vm.carregarValor() }
}
