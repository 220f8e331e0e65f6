/*
 * Serializable warranty message; isFromStore is computed from autor and is true only for exactly
 * "loja".
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class WarrantyMessage(
    val id: String,
    val autor: String,
    val texto: String,
    val createdAt: String? = null,
) {
    val isFromStore: Boolean get() = autor == "loja"
}
