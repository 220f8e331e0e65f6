/*
 * Serializable valuation result whose missing fields default to a null total, an empty item list
 * and a null count.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PortfolioValueResponse(
    val totalBrl: Double? = null,
    val items: List<PortfolioItem> = emptyList(),
    val unconverted: Int? = null
)
