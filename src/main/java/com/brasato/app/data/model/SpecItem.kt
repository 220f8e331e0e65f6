package com.brasato.app.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * value stays a raw JsonElement, so any JSON type decodes without a fixed shape.
 */
@Serializable
data class SpecItem(
    val label: String,
    val value: JsonElement,
)
