/*
 * Serializable consent reply: ok defaults to false and consentAt to null when missing.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ConsentResponse(
    val ok: Boolean = false,
    val consentAt: String? = null
)
