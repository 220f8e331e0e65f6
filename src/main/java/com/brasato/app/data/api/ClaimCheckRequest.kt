/*
 * Serializable request body pairing a documento with a codigo; both fields are required, non-null
 * strings.
 */
package com.brasato.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ClaimCheckRequest(val documento: String, val codigo: String)
