/*
 * Holds one tool owned by a user as a kotlinx-serializable record, optionally linked to a
 * MasterTool, and derives a purchase flag and a display label from it.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent when decoding; id, origem, descricao and status must be
 * present.
 */
@Serializable
data class UserTool(
    val id: String,
    val userId: String? = null,
    val masterToolId: String? = null,
    val origem: String,
    val marca: String? = null,
    val modelo: String? = null,
    val descricao: String,
    val serial: String? = null,
    val status: String,
    val precoUnit: String? = null,
    val moeda: String? = null,
    val dataCompra: String? = null,
    val garantiaAte: String? = null,
    val notas: String? = null,
    val firmwareVersion: String? = null,
    val ultimaCalibracao: String? = null,
    val proximaCalibracao: String? = null,
    val hasInvoice: Boolean = false,
    val hasInvoicePdf: Boolean = false,
    val hasInvoicePhoto: Boolean = false,
    val hasPlatePhoto: Boolean = false,
    val master: MasterTool? = null,
) {
    /**
     * The match is exact and case-sensitive, so any other origem value gives false.
     */
    val isStorePurchase: Boolean get() = origem == "compra_loja"
    /**
     * Falls back to descricao when master is null or its productName is null.
     */
    val displayName: String get() = master?.productName ?: descricao
}
