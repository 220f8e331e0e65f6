package com.brasato.app.ui.detail

/** Identificador de cada seção da aba Informações. */
enum class InfoSectionId { ESPECIFICACOES, GARANTIA, CALIBRACAO, FIRMWARE, MANUTENCAO }
