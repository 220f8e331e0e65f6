/*
 * Serializable invoice item with a derived key.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class InvoiceOtherItem(
    val description: String,
    val brand: String? = null,
    val model: String? = null,
    val price: String? = null,
) {
    /**
     * Key is description plus model with no separator, and a null model adds nothing, so "Pump"
     * and "X2" give "PumpX2".
     */
    val itemId: String get() = description + (model ?: "")
}
