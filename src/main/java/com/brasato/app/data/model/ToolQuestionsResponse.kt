/*
 * Serializable payload holding tool questions; an absent questions field decodes as an empty list.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ToolQuestionsResponse(
    val questions: List<ToolQuestion> = emptyList()
)
