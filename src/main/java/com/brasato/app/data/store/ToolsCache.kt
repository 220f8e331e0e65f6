package com.brasato.app.data.store

import com.brasato.app.data.model.UserTool

/** Contrato do cache offline das tools — abstrai o mecanismo de persistência. */
interface ToolsCache {
    fun load(): List<UserTool>
    fun save(tools: List<UserTool>)
    fun clear()

    /**
     * Momento em que o cache foi gravado, ou `null` se ausente.
     */
    fun savedAt(): Long?
}
