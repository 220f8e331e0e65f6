package com.brasato.app.data.model

import kotlinx.serialization.Serializable

/**
 * Request body carrying an image encoded as base64.
 */
@Serializable
data class ImageBase64Request(
    val imageBase64: String,
)
