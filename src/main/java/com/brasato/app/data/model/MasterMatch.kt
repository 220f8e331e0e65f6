/*
 * Serializable record that pairs an id with brand and model names.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MasterMatch(
    val id: String,
    val brand: String,
    val model: String
)
