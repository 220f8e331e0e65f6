package com.brasato.app.data.api

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

// Every field is always written, even when it still holds its default.
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class UpdateToolPurchaseRequest(
    @EncodeDefault val dataCompra: String = "",
    @EncodeDefault val precoUnit: String = "",
    @EncodeDefault val moeda: String = "",
    @EncodeDefault val lojaCompra: String = "",
)
