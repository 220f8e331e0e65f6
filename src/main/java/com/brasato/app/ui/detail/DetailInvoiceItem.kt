/*
 * Renders a tool's invoice photo section as a lazy-list item, fed from the current DetailUiState.
 * Remove and AI-read taps each launch a coroutine on the given scope that calls the view model.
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

internal class DetailInvoiceItem(
    private val tool: UserTool,
    private val cameraNota: CameraCaptureController,
    private val estado: State<DetailUiState>,
    private val scope: CoroutineScope,
    private val vm: DetailViewModel,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // Each estado.value read here subscribes this item to that state. A change to the photo,
        // version, upload or OCR flags recomposes it, and each recomposition passes new,
        // unremembered callbacks.
        DetailInvoicePhoto(
            toolId = tool.id,
            temFoto = estado.value.efetivoTemFotoNota,
            versao = estado.value.invoicePhotoVersion,
            enviando = estado.value.enviandoFotoNota,
            lendoOcr = estado.value.lendoNotaGuardada,
            camera = cameraNota,
            onRemover = { scope.launch { vm.removerFotoNota() } },
            onLerComIa = { scope.launch { vm.lerNotaGuardada() } },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
