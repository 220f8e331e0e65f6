package com.brasato.app.data.store

import kotlinx.serialization.KSerializer

// Cache de segundo nível: o que a rede já trouxe, para abrir SEM ela. O valor é a
// resposta de uma chamada, serializada com kotlinx.serialization.
//
// A chave é responsabilidade de quem chama.
interface OfflineCache {
    /**
     * Null means no entry for `key`, or in the file version an unreadable one.
     */
    fun <T> load(key: String, serializer: KSerializer<T>): CachedValue<T>?
    fun <T> save(key: String, value: T, serializer: KSerializer<T>)
    fun clear()
}
