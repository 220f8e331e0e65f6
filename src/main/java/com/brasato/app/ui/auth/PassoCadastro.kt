package com.brasato.app.ui.auth

/** Etapas da tela de cadastro. */
enum class PassoCadastro {
    /**
     * Purchase step, checked through verificarCompra.
     */
    COMPRA,

    /**
     * Account details step.
     */
    DADOS,
}
