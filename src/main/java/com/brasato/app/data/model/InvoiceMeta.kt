package com.brasato.app.data.model

import kotlinx.serialization.Serializable

/**
 * Metadata of an invoice/receipt.
 *
 * All fields are optional and default to null.
 */
@Serializable
data class InvoiceMeta(
    val currency: String? = null,
    val purchaseDate: String? = null,
    val store: String? = null,
)
