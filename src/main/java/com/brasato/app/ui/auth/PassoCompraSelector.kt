/*
 * Moves the shared registration step to COMPRA, whatever step it currently holds.
 */
package com.brasato.app.ui.auth

import androidx.compose.runtime.MutableState

internal class PassoCompraSelector(private val passo: MutableState<PassoCadastro>) : () -> Unit {
    override fun invoke() {
        passo.value = PassoCadastro.COMPRA;
    }
}
