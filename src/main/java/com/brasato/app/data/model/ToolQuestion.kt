/*
 * Serializable question-and-answer record with id and category; only createdAt may be missing when
 * decoding, and then becomes null.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ToolQuestion(
    val id: String,
    val question: String,
    val answer: String,
    val category: String,
    val createdAt: String? = null
)
