package com.brasato.app.data.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so an empty JSON object decodes as ok false.
 */
@Serializable
data class PlatePhotoUploadResponse(
    val ok: Boolean = false,
    val serial: String? = null,
    // null cuando el campo no viene en el JSON.
    val serialAplicado: Boolean? = null
)
