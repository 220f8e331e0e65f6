package com.brasato.app.ui.theme

import androidx.compose.material3.Typography

/** Tipografia do app: a escala padrão do Material 3. */
val alltimeType = Typography()
