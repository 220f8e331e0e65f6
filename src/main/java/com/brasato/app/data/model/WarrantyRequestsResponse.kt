/*
 * Wraps a list of warranty requests; a missing requests field decodes as an empty list.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class WarrantyRequestsResponse(
    val requests: List<WarrantyRequest> = emptyList(),
)
