/*
 * Request body for account registration, serialized with kotlinx.serialization.
 */
package com.brasato.app.data.api

import com.brasato.app.data.model.PolicyInfo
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
    @EncodeDefault val policyVersion: String = PolicyInfo.FALLBACK_VERSION,
    @EncodeDefault val analyticsConsent: Boolean = false
)
