/*
 * Serializable user record; decoding needs only id, and any other field that is absent becomes
 * null.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AppUser(
    val id: String,
    val email: String? = null,
    val nome: String? = null,
    val country: String? = null,
    val locale: String? = null,
)
