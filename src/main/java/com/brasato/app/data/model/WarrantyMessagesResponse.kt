/*
 * Serializable wrapper for warranty messages, giving an empty list when the field is absent.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class WarrantyMessagesResponse(
    val messages: List<WarrantyMessage> = emptyList(),
)
