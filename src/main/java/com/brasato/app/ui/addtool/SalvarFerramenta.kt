/*
 * Builds a save handler that launches a coroutine in the given scope. It reads every form field
 * and both photo states at tap time, passes them to the view model's salvar, and calls onSalvou
 * only when salvar reports success.
 */
package com.brasato.app.ui.addtool

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun salvarFerramenta(
    escopo: CoroutineScope,
    vm: AddToolViewModel,
    onSalvou: () -> Unit,
    marca: MutableState<String>,
    modelo: MutableState<String>,
    descricao: MutableState<String>,
    serial: MutableState<String>,
    dataCompra: MutableState<String>,
    valor: MutableState<String>,
    fotoIdentificacao: MutableState<ByteArray?>,
    fotoIdentificacaoEhPlaqueta: MutableState<Boolean>,
): () -> Unit =
    {
        escopo.launch {
            // The values are read inside the coroutine, so the latest edits are sent rather than
            // those captured at composition.
            val salvou =
                vm.salvar(
                    marca.value,
                    modelo.value,
                    descricao.value,
                    serial.value,
                    dataCompra.value,
                    valor.value,
                    fotoIdentificacao.value,
                    fotoIdentificacaoEhPlaqueta.value,
                )
            // A false result leaves the screen open without calling onSalvou.
            if (salvou) onSalvou()
        }
    }
