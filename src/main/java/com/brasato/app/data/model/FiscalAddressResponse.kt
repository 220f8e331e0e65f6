/*
 * Serializable response holding an optional fiscal address with its source and confirmation time,
 * each defaulting to null.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class FiscalAddressResponse(
    val address: FiscalAddress? = null,
    val source: String? = null,
    val confirmedAt: String? = null
)
