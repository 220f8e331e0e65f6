package com.brasato.app.data.api

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RegisterRequest(
    val email: String,
    val password: String,
    val nome: String,
    @EncodeDefault val country: String = "BR",
    @EncodeDefault val locale: String = "pt-BR",
    val documento: String? = null,
    val codigo: String? = null,
    @EncodeDefault val policyAccepted: Boolean = false,
    @EncodeDefault val policyVersion: String = "2026-08-18",
    @EncodeDefault val analyticsConsent: Boolean = false
)
