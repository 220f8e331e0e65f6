/*
 * Serializable status and claimed count; both fields stay null when missing.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RegisterPendingResponse(
    val status: String? = null,
    val claimed: Int? = null
)
