package com.brasato.app.ui.detail

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Salva a edicao de compra; fecha a edicao apenas em caso de sucesso. */
internal class SalvarCompraAction(
    private val escopo: CoroutineScope,
    private val vm: DetailViewModel,
    private val editandoCompra: MutableState<Boolean>,
) : (String, String, String, String) -> Unit {
    override fun invoke(data: String, preco: String, moeda: String, loja: String) {
        // The suspend save runs in escopo, so cancelling escopo also abandons it.
        escopo.launch {
            val ok = vm.editarCompra(data, preco, moeda, loja)
            // On a false result the editor stays open, keeping the typed values for correction.
            if (ok) editandoCompra.value = false
        }
    }
}
