/*
 * Each call launches a coroutine in the given scope. The coroutine reads the current values of
 * every form state when it runs and passes them to cadastrarComClaim. onCadastrou runs only when
 * that call returns true. A false result does nothing further here.
 */
package com.brasato.app.ui.auth

import androidx.compose.runtime.MutableState
import com.brasato.app.data.model.PolicyInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CadastroSubmitter(private val escopo: CoroutineScope, private val vm: LoginViewModel, private val onCadastrou: () -> Unit, private val nome: MutableState<String>, private val email: MutableState<String>, private val senha: MutableState<String>, private val documento: MutableState<String>, private val codigo: MutableState<String>, private val aceitouPolitica: MutableState<Boolean>, private val politica: MutableState<PolicyInfo?>, private val aceitouAnalytics: MutableState<Boolean>) : () -> Unit {
    /**
     * Every invoke starts a separate coroutine, and nothing here blocks a second submission while
     * one is pending.
     */
    override fun invoke() {
        // Falls back to a fixed policy version when no policy was loaded
        escopo.launch { val cadastrou = vm.cadastrarComClaim(nome.value, email.value, senha.value, documento.value, codigo.value, aceitouPolitica.value, politica.value?.version ?: PolicyInfo.FALLBACK_VERSION, aceitouAnalytics.value); if (cadastrou) { onCadastrou() } };
    }
}
