/*
 * Launches purchase verification with the current document and code. A non-null item count is
 * stored and moves the step to DADOS. A null result leaves both the count and the step unchanged.
 */
package com.brasato.app.ui.auth

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class VerificacaoCompraSubmitter(private val escopo: CoroutineScope, private val vm: LoginViewModel, private val documento: MutableState<String>, private val codigo: MutableState<String>, private val itensEncontrados: MutableState<Int?>, private val passo: MutableState<PassoCadastro>) : () -> Unit {
    override fun invoke() {
        escopo.launch { val itens = vm.verificarCompra(documento.value, codigo.value); if (itens != null) { itensEncontrados.value = itens; passo.value = PassoCadastro.DADOS } };
    }
}
