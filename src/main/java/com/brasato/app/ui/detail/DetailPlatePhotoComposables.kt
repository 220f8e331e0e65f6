/*
 * Holds three composable lambdas that fill RowScope slots, such as a button's content, each
 * showing an 18 dp icon next to 14 sp text in AlltimeColors. Because each is a val on an object,
 * every lambda is created once, and the same instance is passed on every recomposition. Their
 * RowScope receiver means they can only be invoked inside a Row-like scope.
 */
package com.brasato.app.ui.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brasato.app.ui.theme.AlltimeColors

internal object DetailPlatePhotoComposables {
    /**
     * Both icon and text use textSec, unlike the two accent labels below. The icon has a null
     * content description, so only the text is announced.
     */
    val adicionarFotoLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.CameraAlt, null, Modifier.size(18.dp), tint = AlltimeColors.textSec)
        Text("Adicionar foto", color = AlltimeColors.textSec, fontSize = 14.sp)
    }

    /**
     * With no Spacer, the gap between icon and text is whatever the enclosing Row arranges.
     */
    val substituirLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Refresh, null, Modifier.size(18.dp), tint = AlltimeColors.accent)
        Text("Substituir", color = AlltimeColors.accent, fontSize = 14.sp)
    }

    /**
     * This is the only label here that adds explicit spacing, a 6 dp gap between icon and text.
     */
    val fotografarPlaquetaLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.CameraAlt, null, Modifier.size(18.dp), tint = AlltimeColors.accent)
        Spacer(Modifier.width(6.dp))
        Text("Fotografar a plaqueta", color = AlltimeColors.accent, fontSize = 14.sp)
    }
}
