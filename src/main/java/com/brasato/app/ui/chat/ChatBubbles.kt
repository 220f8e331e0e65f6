/*
 * Draws the chat rows: Balao places one message left or right by putting a flexible spacer on the
 * opposite side of a full-width Row, and TypingIndicator is a fixed grey-text bubble in the
 * store's card colour.
 */
package com.brasato.app.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brasato.app.ui.theme.AlltimeColors

/** Bolha do chat de garantia: a loja à esquerda (cor de card), o cliente à direita (laranja). */
@Composable
fun LazyItemScope.Balao(texto: String, daLoja: Boolean) {
    Row(Modifier.fillMaxWidth()) {
        // For customer messages the spacer comes first and takes the free width, pushing the
        // bubble right; widthIn(min = 40.dp) keeps at least 40dp empty even when the text is long.
        if (!daLoja) Spacer(Modifier.weight(1f).widthIn(min = 40.dp))
        Text(
            texto,
            modifier = Modifier
                .background(if (daLoja) AlltimeColors.card else AlltimeColors.accent.copy(alpha = 0.9f), RoundedCornerShape(12.dp))
                .padding(10.dp),
            color = if (daLoja) AlltimeColors.textPri else Color.Black,
            fontSize = 14.sp,
        )
        // Mirror of the first spacer for store messages, which end up on the left with at least
        // 40dp free on their right.
        if (daLoja) Spacer(Modifier.weight(1f).widthIn(min = 40.dp))
    }
}

/** Bolha do assistente enquanto a resposta não chega. */
@Composable
fun TypingIndicator() {
    // Same card colour and corner shape as a store bubble but with secondary-colour text; it has
    // no Row, so where it sits depends on the caller.
    Text(
        "Digitando…",
        modifier = Modifier.background(AlltimeColors.card, RoundedCornerShape(12.dp)).padding(10.dp),
        color = AlltimeColors.textSec,
        fontSize = 14.sp,
    )
}
