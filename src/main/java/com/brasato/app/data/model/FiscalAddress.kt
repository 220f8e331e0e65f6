package com.brasato.app.data.model

import kotlinx.serialization.Serializable

/**
 * Endereço fiscal; every field is optional, so an empty form is FiscalAddress().
 */
@Serializable
data class FiscalAddress(
    val cep: String? = null,
    val logradouro: String? = null,
    val numero: String? = null,
    val complemento: String? = null,
    val bairro: String? = null,
    val municipio: String? = null,
    val municipioIbge: String? = null,
    val uf: String? = null,
    val pais: String? = null,
)
