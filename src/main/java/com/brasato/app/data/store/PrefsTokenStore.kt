/*
 * Keeps the access and refresh tokens as two entries of one private SharedPreferences file. Reads
 * return null for a missing entry.
 */
package com.brasato.app.data.store

import android.content.Context
import android.content.SharedPreferences

/**
 * Armazena os tokens de acesso e de refresh em SharedPreferences privadas do app.
 */
class PrefsTokenStore(context: Context) : TokenStore {

    private val prefs: SharedPreferences = context.getSharedPreferences("alltime.auth", Context.MODE_PRIVATE)

    override fun access(): String? = prefs.getString(KEY_ACCESS, null)

    override fun refresh(): String? = prefs.getString(KEY_REFRESH, null)

    override fun save(access: String, refresh: String) {
        // Both keys go in one edit, so apply() stores them together. The disk write happens in the
        // background without blocking the caller.
        prefs.edit().putString(KEY_ACCESS, access).putString(KEY_REFRESH, refresh).apply()
    }

    override fun clear() {
        prefs.edit().remove(KEY_ACCESS).remove(KEY_REFRESH).apply()
    }

    private companion object {
        const val KEY_ACCESS = "access_token"
        const val KEY_REFRESH = "refresh_token"
    }
}
