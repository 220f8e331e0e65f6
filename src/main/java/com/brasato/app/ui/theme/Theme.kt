package com.brasato.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Tema único alltime — app sempre escuro.
 * Esquema Material3 derivado de AlltimeColors.
 */
private val EsquemaEscuro = darkColorScheme(
    primary            = AlltimeColors.accent,       // laranja: destaque
    onPrimary          = AlltimeColors.bg,
    primaryContainer   = AlltimeColors.card,
    onPrimaryContainer = AlltimeColors.accent,
    inversePrimary     = AlltimeColors.accent,

    secondary          = AlltimeColors.primary,      // azul: realce secundário / selecionado
    secondaryContainer = AlltimeColors.card,
    onSecondaryContainer = AlltimeColors.textPri,

    tertiary           = AlltimeColors.success,      // verde: sucesso
    onTertiary         = AlltimeColors.bg,
    tertiaryContainer  = AlltimeColors.card,
    onTertiaryContainer = AlltimeColors.success,

    background         = AlltimeColors.bg,
    onBackground       = AlltimeColors.textPri,
    surface            = AlltimeColors.card,         // cards e visores do app
    onSurface          = AlltimeColors.textPri,
    surfaceVariant     = AlltimeColors.card,
    onSurfaceVariant   = AlltimeColors.textSec,      // texto secundário / cinza-azulado
    surfaceTint        = AlltimeColors.accent,
    inverseSurface     = AlltimeColors.textPri,
    inverseOnSurface   = AlltimeColors.bg,

    error              = AlltimeColors.danger,       // erro destrutivo
    onError            = AlltimeColors.bg,
    errorContainer     = AlltimeColors.card,
    onErrorContainer   = AlltimeColors.danger,

    outline            = AlltimeColors.textSec,
    outlineVariant     = AlltimeColors.card,
    scrim              = AlltimeColors.bg,
)

/**
 * Tema alltime: esquema escuro com a tipografia do app.
 */
@Composable
fun AlltimeTheme(content: @Composable () -> Unit) {
    // Only EsquemaEscuro is passed, with no light scheme or system-setting check, so every screen
    // renders dark. Roles it omits, such as onSecondary, keep the darkColorScheme defaults. The
    // Material primary role is the orange accent, not AlltimeColors.primary.
    MaterialTheme(
        colorScheme = EsquemaEscuro,
        typography  = alltimeType,
        content     = content
    )
}
