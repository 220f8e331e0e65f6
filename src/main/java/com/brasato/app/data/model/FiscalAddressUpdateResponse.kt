/*
 * Serializable result whose fields fall back to false, 0 and null when absent from the payload.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class FiscalAddressUpdateResponse(
    val ok: Boolean = false,
    val aplicados: Int = 0,
    val divergencia: Boolean? = null
)
