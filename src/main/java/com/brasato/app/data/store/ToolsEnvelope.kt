package com.brasato.app.data.store

import com.brasato.app.data.model.UserTool
import kotlinx.serialization.Serializable

/** Cache é um envelope ({savedAt, tools}). */
@Serializable
internal data class ToolsEnvelope(val savedAt: Long, val tools: List<UserTool>)
