package com.brasato.app.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/**
 * value stays a raw JsonElement, so any JSON type decodes without a fixed shape.
 */
@Serializable
data class SpecItem(
    val label: String,
    val value: JsonElement,
)

/** Text of a spec value: strings without quotes, lists joined by ", ", anything else as JSON. */
fun SpecItem.displayString(): String = when (val v = value) {
    is JsonPrimitive -> v.content
    is JsonArray -> v.joinToString(", ") { (it as? JsonPrimitive)?.content ?: it.toString() }
    else -> v.toString()
}
