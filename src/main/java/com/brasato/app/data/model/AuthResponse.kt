package com.brasato.app.data.model

import kotlinx.serialization.Serializable

/**
 * Reply of auth/login and auth/refresh; both tokens are required.
 */
@Serializable
data class AuthResponse(
    val accessToken: String,
    val refreshToken: String,
)
