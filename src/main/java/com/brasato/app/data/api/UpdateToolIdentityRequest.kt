/*
 * Holds a tool's brand and model, plus an optional description, for serialization.
 */
package com.brasato.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class UpdateToolIdentityRequest(
    val brand: String,
    val model: String,
    val descricao: String? = null,
)
