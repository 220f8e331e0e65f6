/*
 * Stores each checkbox change in the shared policy-consent state that the registration submitter
 * reads later.
 */
package com.brasato.app.ui.auth

import androidx.compose.runtime.MutableState

internal class AceitouPoliticaUpdater(private val aceitouPolitica: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        aceitouPolitica.value = checked;
    }
}
