package com.brasato.app.ui.address

/** Resultado de uma tentativa de enviar o endereço. */
enum class ResultadoEnvioEndereco { SUCESSO, PROCESSANDO, ERRO }
