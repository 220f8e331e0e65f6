/*
 * Renders a tool's nameplate photo section as a lazy-list item, fed from the current
 * DetailUiState. Unlike the invoice item, it passes a reading status instead of an OCR flag and
 * offers only removal.
 */
package com.brasato.app.ui.detail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.brasato.app.data.model.UserTool
import com.brasato.app.ui.camera.CameraCaptureController

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DetailPlateItem(
    private val tool: UserTool,
    private val cameraPlaqueta: CameraCaptureController,
    private val estado: State<DetailUiState>,
    private val scope: CoroutineScope,
    private val vm: DetailViewModel,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // removerFotoPlaqueta runs in a coroutine on scope, so it lives only as long as that
        // scope. Every estado.value read recomposes this item when its field changes.
        DetailPlatePhoto(
            toolId = tool.id,
            temFoto = estado.value.efetivoTemFotoPlaqueta,
            versao = estado.value.platePhotoVersion,
            enviando = estado.value.enviandoFotoPlaqueta,
            statusLeitura = estado.value.statusLeituraPlaqueta,
            camera = cameraPlaqueta,
            onRemover = { scope.launch { vm.removerFotoPlaqueta() } },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
