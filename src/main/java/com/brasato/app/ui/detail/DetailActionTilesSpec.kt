/*
 * Builds the ordered tile list for a UserTool: the IA tile first, then Manual, Vídeo and App only
 * when the matching master URL is non-blank, then Nota and Garantia from the tool's own flags.
 */
package com.brasato.app.ui.detail

import com.brasato.app.data.model.UserTool

/** Controla quais tiles de ação aparecem (condicional ao dado master) e o rótulo do app. */
internal object DetailActionTilesSpec {

    fun of(tool: UserTool): List<ActionTileSpec> {
        val master = tool.master
        val out = mutableListOf<ActionTileSpec>()

        out += ActionTileSpec(ActionTileId.IA, "Perguntar (IA)") // sempre

        // A null master, null URL or whitespace-only URL all fail the == true check, so the tile
        // is skipped.
        if (master?.officialManualUrl?.isNotBlank() == true) {
            out += ActionTileSpec(ActionTileId.MANUAL, "Manual")
        }
        if (master?.usageVideoUrl?.isNotBlank() == true) {
            out += ActionTileSpec(ActionTileId.VIDEO, "Vídeo de Uso")
        }
        if (master?.companionAppUrl?.isNotBlank() == true) {
            // A null or blank name falls back to "App do Fabricante".
            val nome = master.companionAppName?.takeIf { it.isNotBlank() } ?: "App do Fabricante"
            out += ActionTileSpec(ActionTileId.APP, nome)
        }
        if (tool.hasInvoice) {
            out += ActionTileSpec(ActionTileId.NOTA, "Nota Fiscal")
        }
        if (tool.isStorePurchase) {
            out += ActionTileSpec(ActionTileId.GARANTIA, "Acionar Garantia")
        }
        return out
    }
}
