/*
 * Serializable portfolio entry whose price and currency become null when missing from the input.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PortfolioItem(
    val id: String,
    val priceBrl: Double? = null,
    val currency: String? = null
)
