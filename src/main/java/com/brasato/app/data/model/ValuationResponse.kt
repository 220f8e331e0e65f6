/*
 * Holds a serializable property valuation result; every field is nullable and defaults to null, so
 * input that omits any key still decodes.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

/**
 * The plugin-generated serializer matches these property names to input keys as written.
 */
@Serializable
data class ValuationResponse(
    val estimatedValueBrl: Double? = null,
    val baseSource: String? = null,
    val baseValueBrl: Double? = null,
    val avgNewPriceBrl: Double? = null,
    val ageYears: Double? = null,
    val depreciationApplied: Double? = null,
    val currency: String? = null,
    val fxRateUsed: Double? = null,
    val priceSource: PriceSource? = null,
    val lojaCompra: String? = null,
)
