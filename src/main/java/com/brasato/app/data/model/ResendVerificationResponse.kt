/*
 * Holds a serializable resend result; absent fields decode as false and 120.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ResendVerificationResponse(
    val ok: Boolean = false,
    val retryAfterSec: Int = 120,
)
