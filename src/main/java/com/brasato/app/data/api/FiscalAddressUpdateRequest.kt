/*
 * Serializable request body that nests one FiscalAddress under the property endereco.
 */
package com.brasato.app.data.api

import com.brasato.app.data.model.FiscalAddress
import kotlinx.serialization.Serializable

@Serializable
data class FiscalAddressUpdateRequest(
    val endereco: FiscalAddress,
)
