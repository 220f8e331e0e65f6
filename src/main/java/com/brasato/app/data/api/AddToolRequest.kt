/*
 * Serializable request body for adding a tool: brand and model are required, and every other field
 * defaults to null when omitted.
 */
package com.brasato.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class AddToolRequest(
    val brand: String,
    val model: String,
    val descricao: String? = null,
    val serial: String? = null,
    val dataCompra: String? = null,
    val precoUnit: String? = null,
    val moeda: String? = null,
    val notas: String? = null,
    val invoiceFromToolId: String? = null
)
