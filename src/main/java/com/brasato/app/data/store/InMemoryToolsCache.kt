/*
 * Holds the tool list in memory with its save time; before the first save and after clear, savedAt
 * returns null and load returns an empty list.
 */
package com.brasato.app.data.store

import com.brasato.app.data.model.UserTool

class InMemoryToolsCache : ToolsCache {
    private var dados: List<UserTool> = emptyList()
    private var salvoEm: Long? = null

    override fun load(): List<UserTool> = dados
    override fun savedAt(): Long? = salvoEm
    override fun save(tools: List<UserTool>) {
        dados = tools
        salvoEm = System.currentTimeMillis()
    }
    override fun clear() {
        dados = emptyList()
        salvoEm = null
    }
}
