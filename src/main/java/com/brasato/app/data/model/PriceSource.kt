/*
 * Serializable BRL price record whose fields all default to null when absent.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PriceSource(
    val priceBrl: Double? = null,
    val sampleSize: Int? = null,
    val fetchedAt: String? = null,
    val source: String? = null
)
