/*
 * Serializable question, answer and category triple; decoding fails unless all three fields are
 * present.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AskToolResponse(
    val question: String,
    val answer: String,
    val category: String,
)
