/*
 * Renders DetailValuation as a full-width lazy-list item. It reads the valuation and its staleness
 * flag from estado.value, so both follow the current state on each recomposition.
 */
package com.brasato.app.ui.detail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

internal class DetailValuationItem(
    private val estado: State<DetailUiState>
) {
    @Composable
    fun LazyItemScope.Content() {
        DetailValuation(
            valuation = estado.value.valuation,
            valuationDesatualizada = estado.value.valuationDesatualizada,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
