/*
 * Serializable candidate record with a required id, brand and model, and an optional product name
 * and image URL that default to null.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MasterCandidate(
    val id: String,
    val brand: String,
    val model: String,
    val productName: String? = null,
    val imageUrl: String? = null,
)
