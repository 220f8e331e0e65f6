package com.brasato.app

import okhttp3.HttpUrl.Companion.toHttpUrl

object AppConfig {
    /** Servidor alternativo (ex.: -Dbrasato.server=http://127.0.0.1:8080) para a API e o CEP. */
    private val SERVER: String? = System.getProperty("brasato.server")

    val BASE_URL = SERVER?.let { "$it/api/app/v1/" } ?: "https://api-host.example/api/app/v1/"
    val CEP_BASE_URL = SERVER?.let { "$it/" } ?: "https://viacep.com.br/"

    /**
     * Origem (scheme://host[:port]) derivada do BASE_URL.
     */
    val IMAGE_ORIGIN: String get() = origemDe(BASE_URL)
}

/** Extrai a origem de uma base URL (ex.: "https://x.com/api/v1/" -> "https://x.com"). */
fun origemDe(baseUrl: String): String {
    val url = baseUrl.toHttpUrl()
    val porta = if ((url.scheme == "http" && url.port == 80) || (url.scheme == "https" && url.port == 443)) "" else ":${url.port}"
    return "${url.scheme}://${url.host}$porta"
}
