package com.brasato.app.data.model

import kotlinx.serialization.Serializable

/**
 * valid tells whether documento and codigo match a purchase; itens is its item count.
 */
@Serializable
data class ClaimCheckResponse(
    val valid: Boolean = false,
    val itens: Int = 0,
)
