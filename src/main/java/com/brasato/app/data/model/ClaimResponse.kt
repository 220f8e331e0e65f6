/*
 * Serializable reply holding a claimed count, which defaults to 0 when the field is absent.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ClaimResponse(
    val claimed: Int = 0
)
