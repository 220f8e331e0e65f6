package com.brasato.app.ui.addtool

/**
 * Campos da tela "Nova ferramenta" como digitados, mais a foto de identificação e se o serial
 * veio dela (plaqueta).
 */
data class NovaFerramentaInput(
    val brand: String,
    val model: String,
    val description: String,
    val serialNumber: String,
    val purchaseDate: String,
    val purchaseValue: String,
    val fotoIdentificacao: ByteArray?,
    val serialIsLabelPlate: Boolean,
)
