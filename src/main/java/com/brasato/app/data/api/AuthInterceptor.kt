package com.brasato.app.data.api

import com.brasato.app.data.store.TokenStore
import okhttp3.Interceptor
import okhttp3.Response

/** Injeta `Authorization: Bearer` nas chamadas feitas pelo Retrofit quando há access token salvo. */
class AuthInterceptor(private val tokens: TokenStore) : Interceptor {
    /**
     * Reads TokenStore on every call, so tokens saved by AuthAuthenticator apply to later requests
     * without rebuilding the client.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = tokens.access()
        val req = if (token.isNullOrBlank()) chain.request()
                  else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
        return chain.proceed(req)
    }
}
