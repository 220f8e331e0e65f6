/*
 * Serializable payload of user tools and an optional server time string; absent fields take these
 * defaults.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ToolsResponse(
    val tools: List<UserTool> = emptyList(),
    val serverTime: String? = null
)
