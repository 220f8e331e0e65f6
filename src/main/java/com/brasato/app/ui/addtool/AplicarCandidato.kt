/*
 * Builds a click handler that copies the chosen candidate's brand and model into the form, then
 * empties the candidate list so the suggestions close.
 */
package com.brasato.app.ui.addtool

import androidx.compose.runtime.MutableState
import com.brasato.app.data.model.MasterCandidate

private fun aplicarCandidato(
    c: MasterCandidate,
    marca: MutableState<String>,
    modelo: MutableState<String>,
    candidatos: MutableState<List<MasterCandidate>>,
): () -> Unit =
    {
        marca.value = c.brand
        modelo.value = c.model
        candidatos.value = emptyList()
    }
