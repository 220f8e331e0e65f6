/*
 * A card with a tappable header row (icon, title, toggle icon) that shows the caller's content
 * below it only while expanded. The expanded flag is local remembered state that starts collapsed,
 * so each call site keeps its own open or closed state. Tapping the header flips the flag, which
 * swaps the toggle icon and adds or removes the body. animateContentSize smooths the card's height
 * change over 200 ms.
 */
package com.brasato.app.ui.detail

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.RemoveCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brasato.app.ui.theme.AlltimeColors

@Composable
fun ExpandableInfoSection(
    titulo: String,
    icone: ImageVector,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // remember keeps this flag across recompositions only, not across configuration changes or
    // process recreation, so the section reopens collapsed after either.
    var expandido by remember { mutableStateOf(false) }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(
                color = AlltimeColors.card,
                shape = RoundedCornerShape(16.dp),
            )
            .animateContentSize(animationSpec = tween(durationMillis = 200)),
    ) {
        // clickable comes before padding, so the whole padded row is the touch target, not just
        // the area inside the padding.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { expandido = !expandido }
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The description is null because this icon is decorative and the title text already
            // names the section.
            Icon(
                imageVector = icone,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = AlltimeColors.accent,
            )
            Spacer(modifier = Modifier.width(10.dp))
            // weight(1f) makes the title take the leftover width, which keeps the toggle icon at
            // the right edge.
            Text(
                text = titulo,
                modifier = Modifier.weight(1f),
                color = AlltimeColors.textPri,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The description switches with the state, so screen readers announce the action a tap
            // will do.
            Icon(
                imageVector = if (expandido) Icons.Filled.RemoveCircle else Icons.Filled.AddCircle,
                contentDescription = if (expandido) "Recolher" else "Expandir",
                modifier = Modifier.size(24.dp),
                tint = AlltimeColors.accent,
            )
        }
        // The content leaves the composition when collapsed, so any state held inside it is lost
        // and rebuilt on the next expand.
        if (expandido) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp, bottom = 16.dp, top = 0.dp),
            ) {
                content()
            }
        }
    }
}
