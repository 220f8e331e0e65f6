/*
 * Writes each checkbox change straight into the shared analytics-consent state, which the
 * registration submitter reads later.
 */
package com.brasato.app.ui.auth

import androidx.compose.runtime.MutableState

internal class AceitouAnalyticsUpdater(private val aceitouAnalytics: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        aceitouAnalytics.value = checked;
    }
}
