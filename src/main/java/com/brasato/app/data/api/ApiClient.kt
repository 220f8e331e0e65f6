package com.brasato.app.data.api

import com.brasato.app.data.model.appJson
import com.brasato.app.data.store.TokenStore
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

object ApiClient {
    /** OkHttp base: o [AuthInterceptor] injeta o Bearer e o [AuthAuthenticator] renova o token
     *  sob demanda (401). */
    fun httpClient(baseUrl: String, tokens: TokenStore, onSessionExpired: () -> Unit): OkHttpClient {
        // Chamada síncrona de renovação numa instância OkHttp separada, sem interceptor nem
        // authenticator (evita loop). Retorna o JSON cru da resposta 200 ou null em falha.
        val refreshClient = OkHttpClient.Builder().build()
        // Appends to baseUrl directly, so baseUrl must end with "/": ".../api/" gives
        // ".../api/auth/refresh". A non-2xx reply yields null, and a network error throws
        // IOException, which the authenticator catches.
        val refreshCall: (String) -> String? = { refresh ->
            val body = appJson.encodeToString(RefreshRequest.serializer(), RefreshRequest(refresh))
                .toRequestBody("application/json".toMediaType())
            val req = Request.Builder()
                .url(baseUrl + "auth/refresh")
                .post(body)
                .build()
            refreshClient.newCall(req).execute().use { resp ->
                if (resp.isSuccessful) resp.body?.string() else null
            }
        }
        // Read and write get 120 s instead of OkHttp's 10 s default, covering base64 photo uploads
        // and OCR replies.
        return OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor(tokens))
            .authenticator(AuthAuthenticator(tokens, refreshCall, onSessionExpired))
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .build()
    }

    fun create(baseUrl: String, tokens: TokenStore, onSessionExpired: () -> Unit): AlltimeApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(httpClient(baseUrl, tokens, onSessionExpired))
        .addConverterFactory(appJson.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(AlltimeApi::class.java)
}
