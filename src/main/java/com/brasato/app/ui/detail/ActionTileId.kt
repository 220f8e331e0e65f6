package com.brasato.app.ui.detail

/**
 * Ids dos tiles de ação do bloco "Faça mais" da tela de detalhe da ferramenta.
 * Usados pelo toque para despachar a ação correspondente.
 */
internal enum class ActionTileId { IA, MANUAL, VIDEO, APP, NOTA, GARANTIA }
