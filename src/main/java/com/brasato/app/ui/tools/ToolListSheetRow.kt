/*
 * Renders one tool as a rounded card row with a 36dp thumbnail, the tool's name with an optional
 * caption, and an optional trailing slot. The thumbnail loads the master record's image path
 * through Coil, prefixed with AppConfig.IMAGE_ORIGIN. When there is no path, it shows a tinted
 * build icon instead. The caller's modifier is applied first, and the row then adds its own full
 * width, background and padding.
 */
package com.brasato.app.ui.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.brasato.app.AppConfig
import com.brasato.app.data.model.UserTool
import com.brasato.app.ui.theme.AlltimeColors

/**
 * Linha padrão de uma ferramenta em modal: imagem (ou ícone), nome,
 * legenda opcional e, opcionalmente, um conteúdo à direita.
 */
@Composable
fun ToolListSheetRow(
    tool: UserTool,
    legenda: String,
    modifier: Modifier = Modifier,
    trailing: (@Composable () -> Unit)? = null
) {
    Row(
        modifier
            .fillMaxWidth()
            .background(AlltimeColors.card, RoundedCornerShape(12.dp))
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The image path is read once so the box background and its content always take the same
        // branch: white behind a loaded image, and a 15% accent tint behind the fallback icon.
        val imageUrl = tool.master?.imageUrl
        Box(
            Modifier.size(36.dp).background(
                if (imageUrl != null) Color.White else AlltimeColors.accent.copy(alpha = .15f),
                RoundedCornerShape(8.dp)
            ),
            contentAlignment = Alignment.Center
        ) {
            if (imageUrl != null) {
                // The origin and the path are joined with no separator added, so any slash between
                // them has to come from one of the two values.
                val url = "${AppConfig.IMAGE_ORIGIN}$imageUrl"
                AsyncImage(
                    model = url,
                    contentDescription = null,
                    modifier = Modifier.size(36.dp),
                    contentScale = ContentScale.Crop
                )
            } else {
                Icon(
                    Icons.Filled.Build,
                    contentDescription = null,
                    Modifier.size(14.dp),
                    tint = AlltimeColors.accent
                )
            }
        }

        Spacer(Modifier.size(12.dp))

        // Weight 1f gives the text column all the width left over, so trailing content stays at
        // the right edge and a long name is cut to one line instead of pushing it out.
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Text(
                tool.displayName,
                color = AlltimeColors.textPri,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1
            )
            // With an empty caption no second Text is emitted, so the name sits alone in the
            // column with no 2dp gap under it.
            if (legenda.isNotEmpty()) {
                Text(legenda, color = AlltimeColors.textSec, fontSize = 10.sp)
            }
        }

        // The 8dp spacer is added only when there is trailing content, so rows without it keep no
        // empty gap at the end.
        if (trailing != null) {
            Spacer(Modifier.size(8.dp))
            trailing()
        }
    }
}
