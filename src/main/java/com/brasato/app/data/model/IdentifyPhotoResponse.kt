/*
 * Carries a serializable response in which only isTool is required and every other field defaults
 * to null when absent.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, decoding input that lacks isTool throws a missing-field error.
 */
@Serializable
data class IdentifyPhotoResponse(
    val isTool: Boolean,
    val brand: String? = null,
    val model: String? = null,
    val modelGuess: String? = null,
    val serial: String? = null,
    val category: String? = null,
    val confidence: Double? = null,
    val masterMatch: MasterMatch? = null,
    val candidates: List<MasterCandidate>? = null
)
