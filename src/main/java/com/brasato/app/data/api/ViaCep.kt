package com.brasato.app.data.api

import com.brasato.app.AppConfig
import com.brasato.app.data.model.appJson
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import kotlinx.serialization.Serializable
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Path

/** Consulta de CEP (8 dígitos) no ViaCEP. */
interface ViaCepApi {
    @GET("ws/{cep}/json/") suspend fun buscar(@Path("cep") cep: String): ViaCepResponse
}

/**
 * erro == true means the CEP does not exist; the other fields fill the address form.
 */
@Serializable
data class ViaCepResponse(
    val erro: Boolean? = null,
    val logradouro: String? = null,
    val bairro: String? = null,
    val localidade: String? = null,
    val ibge: String? = null,
    val uf: String? = null,
)

/** Public service: no token, so a plain client. */
object ViaCepClient {
    val api: ViaCepApi = Retrofit.Builder()
        .baseUrl(AppConfig.CEP_BASE_URL)
        .addConverterFactory(appJson.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(ViaCepApi::class.java)
}
