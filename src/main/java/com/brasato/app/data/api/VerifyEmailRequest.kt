package com.brasato.app.data.api

import kotlinx.serialization.Serializable

/**
 * The e-mail being verified and the 6-digit code sent to it.
 */
@Serializable
data class VerifyEmailRequest(val email: String, val code: String)
