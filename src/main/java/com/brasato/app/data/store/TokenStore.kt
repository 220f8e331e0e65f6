package com.brasato.app.data.store

/** Contrato de armazenamento dos tokens — abstrai o mecanismo de persistência. */
interface TokenStore {
    /**
     * Null means no access token is stored.
     */
    fun access(): String?
    fun refresh(): String?
    fun save(access: String, refresh: String)
    fun clear()
}
