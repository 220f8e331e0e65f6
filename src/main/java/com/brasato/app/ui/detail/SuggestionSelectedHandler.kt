/*
 * Adds a chosen invoice suggestion by launching the suspending view model call in the given scope,
 * so the click callback returns at once.
 */
package com.brasato.app.ui.detail

import com.brasato.app.data.model.InvoiceOtherItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Adiciona o item sugerido da nota fiscal.
 */
internal class SuggestionSelectedHandler(
    private val escopo: CoroutineScope,
    private val vm: DetailViewModel
) : (InvoiceOtherItem) -> Unit {
    override fun invoke(item: InvoiceOtherItem) {
        escopo.launch { vm.adicionarSugestao(item) }
    }
}
