package com.brasato.app

import okhttp3.HttpUrl.Companion.toHttpUrl

object AppConfig {
    const val BASE_URL = "https://api-host.example/api/app/v1/"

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
