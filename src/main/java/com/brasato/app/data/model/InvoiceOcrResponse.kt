/*
 * Serializable carrier for invoice-reading results: isInvoice must always be present, while every
 * other field falls back to null when absent.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

/**
 * Price and purchase date stay plain strings, so any parsing or format checks happen after
 * decoding.
 */
@Serializable
data class InvoiceOcrResponse(
    val isInvoice: Boolean,
    val brand: String? = null,
    val model: String? = null,
    val serial: String? = null,
    val purchaseDate: String? = null,
    val price: String? = null,
    val productDescription: String? = null,
    val confidence: Double? = null
)
