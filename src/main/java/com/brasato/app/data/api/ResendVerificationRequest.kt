/*
 * Serializable request body holding only the email address to resend verification for.
 */
package com.brasato.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ResendVerificationRequest(val email: String)
