package com.brasato.app.data.store

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

// Envelope em disco: quando foi salvo + a carga já convertida em JsonElement.
@Serializable
internal data class Envelope(
    val savedAt: Long,
    val payload: JsonElement,
)
