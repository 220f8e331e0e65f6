/*
 * Serializable result holding a required applied flag; tool, other items and invoice metadata may
 * be missing when decoding and then become null.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class StoredInvoiceOcrResponse(
    val applied: Boolean,
    val tool: UserTool? = null,
    val otherItems: List<InvoiceOtherItem>? = null,
    val invoiceMeta: InvoiceMeta? = null
)
