package com.brasato.app.data.api

import kotlinx.serialization.Serializable

/**
 * PATCH tools/{id}: a null field is left out and means no change; "" clears it.
 */
@Serializable
data class UpdateToolRequest(
    val serial: String? = null,
    val notas: String? = null,
    val firmwareVersion: String? = null,
    val ultimaCalibracao: String? = null,
    val proximaCalibracao: String? = null,
)
