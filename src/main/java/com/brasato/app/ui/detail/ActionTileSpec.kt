package com.brasato.app.ui.detail

/** Um tile do bloco → id (p/ o toque despachar) + rótulo. Em ordem de exibição. */
internal data class ActionTileSpec(val id: ActionTileId, val titulo: String)
