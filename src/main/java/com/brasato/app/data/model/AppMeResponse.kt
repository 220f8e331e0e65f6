/*
 * Serializable response model with a required id and optional profile, consent and status fields.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

/**
 * When decoding, only id must be present; any absent field falls back to null, or to false for
 * needsConsent.
 */
@Serializable
data class AppMeResponse(
    val id: String,
    val email: String? = null,
    val nome: String? = null,
    val country: String? = null,
    val locale: String? = null,
    val consentAt: String? = null,
    val needsConsent: Boolean = false,
    // aguardando_pagamento, pendente_revisao_manual, aguardando_endereco or ativo (SettingsScreen).
    val status: String? = null,
)
