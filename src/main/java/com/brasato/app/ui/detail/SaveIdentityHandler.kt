/*
 * Saves the edited brand, model and description through the view model in a new coroutine and
 * closes the identity editor only on success.
 */
package com.brasato.app.ui.detail

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Salva marca, modelo e descrição e sai da edição se der certo.
 */
internal class SaveIdentityHandler(
    private val escopo: CoroutineScope,
    private val vm: DetailViewModel,
    private val editandoIdentidade: MutableState<Boolean>
) : (String, String, String) -> Unit {
    override fun invoke(
        marca: String,
        modelo: String,
        descricao: String
    ) {
        escopo.launch {
            // When editarIdentidade returns false the flag stays true, leaving the editor open for
            // another try.
            if (vm.editarIdentidade(marca, modelo, descricao)) {
                editandoIdentidade.value = false
            }
        }
    }
}
