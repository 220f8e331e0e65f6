/*
 * Serializable pair of a policy version string and its url, with a compile-time fallback version
 * constant.
 */
package com.brasato.app.data.model

import kotlinx.serialization.Serializable

// Política vigente (version: fecha ISO).
@Serializable
data class PolicyInfo(
    val version: String,
    val url: String
) {
    companion object {
        const val FALLBACK_VERSION = "2026-08-18"
    }
}
