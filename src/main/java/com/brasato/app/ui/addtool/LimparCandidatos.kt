/*
 * Returns a handler that empties the candidate list, closing the suggestions without touching
 * brand or model.
 */
package com.brasato.app.ui.addtool

import androidx.compose.runtime.MutableState
import com.brasato.app.data.model.MasterCandidate

private fun limparCandidatos(candidatos: MutableState<List<MasterCandidate>>): () -> Unit =
    {
        candidatos.value = emptyList()
    }
