/*
 * Serializable request body that wraps a single string field for JSON encoding.
 */
package com.brasato.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class WarrantyTextoRequest(
    val texto: String,
)
