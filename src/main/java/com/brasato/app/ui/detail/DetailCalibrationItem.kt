/*
 * Renders a tool's calibration section as a lazy-list item. Its edit callback only sets the
 * caller-owned editandoCalibracao flag to true, and the caller decides what that opens.
 */
package com.brasato.app.ui.detail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.brasato.app.data.model.UserTool

internal class DetailCalibrationItem(
    private val tool: UserTool,
    private val editandoCalibracao: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // remember keeps one edit lambda across recompositions.
        DetailUnitCalibration(
            tool = tool,
            onEditar = remember { { editandoCalibracao.value = true } },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
