/*
 * Keeps the access and refresh tokens in two fields; save sets both together and clear nulls both,
 * so they are present or absent as a pair.
 */
package com.brasato.app.data.store

// Cofre efêmero: os tokens só vivem em memória.
class InMemoryTokenStore : TokenStore {
    private var accessToken: String? = null
    private var refreshToken: String? = null
    override fun access(): String? = accessToken
    override fun refresh(): String? = refreshToken
    override fun save(access: String, refresh: String) {
        accessToken = access
        refreshToken = refresh
    }
    override fun clear() {
        accessToken = null
        refreshToken = null
    }
}
