package com.brasato.app.ui.tools

/** Qual painel está aberto: valor total, vencendo ou sem série. */
internal enum class SheetAberta { VALOR_TOTAL, VENCENDO, SEM_SERIE }
