/*
 * Returns a change handler that writes the typed description straight into state.
 */
package com.brasato.app.ui.addtool

import androidx.compose.runtime.MutableState

private fun atualizarDescricao(descricao: MutableState<String>): (String) -> Unit =
    {
        descricao.value = it
    }
