/*
 * Decoded email-verification reply whose ok flag defaults to false when the field is absent.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VerifyEmailResponse(
    val ok: Boolean = false,
)
