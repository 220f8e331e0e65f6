package com.brasato.app.ui.tools

import com.brasato.app.data.model.UserTool

/**
 * Subtítulo com a garantia efetiva ("Garantia até ..."), calculada via
 * [ToolAlerts.garantiaEfetivaData]. Retorna `""` quando não há data.
 */
internal val GarantiaSubtitle: (UserTool) -> String = { t ->
    ToolAlerts.garantiaEfetivaData(t)?.let { "Garantia até ${it.format(formatoDataTela)}" } ?: ""
}
