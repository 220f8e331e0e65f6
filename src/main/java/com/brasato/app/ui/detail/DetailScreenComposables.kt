/*
 * Stores a detail screen's fixed pieces as composable lambdas created once on an object. The title
 * and back icon take no receiver. The two identical retry labels need a RowScope. The trailing
 * spacer needs a LazyItemScope, so it can only be emitted as a lazy list item's content.
 */
package com.brasato.app.ui.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brasato.app.ui.theme.AlltimeColors

internal object DetailScreenComposables {
    val titulo: @Composable () -> Unit = {
        Text("Detalhes", color = AlltimeColors.textPri, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * Unlike the icons in the other detail objects, this icon has a content description, so
     * accessibility services announce it.
     */
    val iconeVoltar: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Voltar", tint = AlltimeColors.textPri)
    }

    /**
     * No fontSize is set, so the size comes from the ambient text style.
     */
    val tentarDeNovoLabel: @Composable RowScope.() -> Unit = {
        Text("Tentar de novo", color = AlltimeColors.accent, fontWeight = FontWeight.SemiBold)
    }

    /**
     * Same content as tentarDeNovoLabel but a separate instance, so changing one retry label leaves
     * the other as is.
     */
    val tentarDeNovoLabel2: @Composable RowScope.() -> Unit = {
        Text("Tentar de novo", color = AlltimeColors.accent, fontWeight = FontWeight.SemiBold)
    }

    /**
     * This emits only 24 dp of vertical space as a lazy item, with no visible content.
     */
    val espacoFinal: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(24.dp))
    }
}
