package com.brasato.app.ui.tools

import com.brasato.app.data.model.UserTool

/**
 * Subtítulo fixo para ferramentas sem número de série; igual para todas as
 * linhas, não depende da [UserTool].
 */
internal val SemSerieSubtitle: (UserTool) -> String = { "Adicione o número de série na ferramenta" }
