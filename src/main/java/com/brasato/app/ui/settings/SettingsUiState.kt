package com.brasato.app.ui.settings

/** Dados de `/me` pra aba Ajustes. Transitório, não persiste nada. */
data class SettingsUiState(
    val carregando: Boolean = false,
    val nome: String? = null,
    val email: String? = null,
    val erro: String? = null,
    val status: String? = null,
)
