/*
 * Serializable request body pairing an email with a password, both required strings.
 */
package com.brasato.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val email: String,
    val password: String,
)
