/*
 * Serializable body with one refresh_token string, its snake_case name serving as the key.
 */
package com.brasato.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class RefreshRequest(
    val refresh_token: String,
)
