/*
 * Immutable screen state covering the saving flag, error text, photo processing and AI status.
 */
package com.brasato.app.ui.addtool

data class AddToolUiState(
    val salvando: Boolean = false,
    val erro: String? = null,
    val processandoFoto: Boolean = false,
    val aiStatus: String = "",
)
