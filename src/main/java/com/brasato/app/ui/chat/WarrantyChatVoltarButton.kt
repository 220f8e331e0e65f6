/*
 * Shows a back-arrow icon button that calls onVoltar when tapped.
 */
package com.brasato.app.ui.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * The arrow has no content description. Being auto-mirrored, it flips in right-to-left layouts.
 */
private val voltarIcone: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
        contentDescription = null
    )
}

@Composable
internal fun WarrantyChatVoltarButton(
    onVoltar: () -> Unit
) {
    IconButton(
        onClick = onVoltar,
        content = voltarIcone
    )
}
