/*
 * Holds values unserialized in a map by key, each stamped with its save time in epoch millis;
 * saving under an existing key replaces the entry.
 */
package com.brasato.app.data.store

import kotlinx.serialization.KSerializer

// Cache em memória: guarda o valor direto, sem serializar.
class InMemoryOfflineCache : OfflineCache {
    private val dados = mutableMapOf<String, CachedValue<Any?>>()

    /**
     * The serializer is unused and the cast is unchecked, so T must match the type last saved
     * under that key.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> load(key: String, serializer: KSerializer<T>): CachedValue<T>? =
        dados[key] as CachedValue<T>?

    override fun <T> save(key: String, value: T, serializer: KSerializer<T>) {
        dados[key] = CachedValue<Any?>(value, System.currentTimeMillis())
    }

    override fun clear() {
        dados.clear()
    }
}
