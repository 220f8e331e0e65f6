package com.brasato.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Paleta de cores do alltime.
 */
object AlltimeColors {
    val bg           = Color(0xFF000000)  // fundo geral
    val card         = Color(0xFF10171E)  // fundo de cards e visores
    val accent       = Color(0xFFF97316)  // laranja: destaque
    /**
     * Not the Material primary: the theme maps accent to primary and gives this blue only to the
     * secondary role.
     */
    val primary      = Color(0xFF2563EB)  // azul: números ativos, selecionados
    val danger       = Color(0xFFF87171)  // vermelho: erro destrutivo
    val warning      = Color(0xFFFBBF24)  // âmbar: atenção
    val success      = Color(0xFF34D399)  // verde: sucesso
    val textPri      = Color(0xFFFFFFFF)
    val textSec      = Color(0xFF94A3B8)  // texto secundário / cinza-azulado
    val tab          = Color(0xFF38BDF8)  // barra de abas
    val gold         = Color(0xFFEAB308)  // dourado: situação da conta
    val brandAccent  = accent
    val error        = danger
}
