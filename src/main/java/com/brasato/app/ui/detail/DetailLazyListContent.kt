package com.brasato.app.ui.detail

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.brasato.app.data.model.UserTool
import com.brasato.app.ui.camera.CameraCaptureController
import kotlinx.coroutines.CoroutineScope

/**
 * Monta os itens da LazyColumn da tela de detalhes da ferramenta.
 */
internal class DetailLazyListContent(
    private val tool: UserTool,
    private val estado: State<DetailUiState>,
    private val escopo: CoroutineScope,
    private val vm: DetailViewModel,
    private val editandoSerial: MutableState<Boolean>,
    private val editandoIdentidade: MutableState<Boolean>,
    private val onAbrirChatIA: () -> Unit,
    private val onAbrirGarantia: () -> Unit,
    private val context: Context,
    private val editandoCompra: MutableState<Boolean>,
    private val cameraNota: CameraCaptureController,
    private val cameraPlaqueta: CameraCaptureController,
    private val editandoCalibracao: MutableState<Boolean>
) : Function1<LazyListScope, Unit> {
    /**
     * Item order here is the on-screen order. The error item, when present, always comes first.
     * estado is read when the list is built, so the error item shows or hides only when this runs
     * again.
     */
    override fun invoke(p1: LazyListScope) {
        val erro = estado.value.erro
        if (erro != null) {
            p1.item { with(DetailMensagemItem(estado, erro, escopo, vm)) { invoke() } }
        }
        p1.item { with(DetailHeaderItem(tool, editandoSerial, editandoIdentidade)) { Content() } }
        p1.item { with(DetailValuationItem(estado)) { Content() } }
        p1.item { with(DetailActionsItem(tool, onAbrirChatIA, onAbrirGarantia, escopo, vm, context, estado)) { Content() } }
        p1.item { with(DetailInfoSectionsItem(tool)) { Content() } }
        p1.item { with(DetailPurchaseItem(tool, estado, editandoCompra)) { invoke() } }
        // A nota fiscal só aparece para ferramentas próprias
        if (tool.origem == "propria") {
            p1.item { with(DetailInvoiceItem(tool, cameraNota, estado, escopo, vm)) { invoke() } }
        }
        p1.item { with(DetailPlateItem(tool, cameraPlaqueta, estado, escopo, vm)) { invoke() } }
        p1.item { with(DetailCalibrationItem(tool, editandoCalibracao)) { invoke() } }
        p1.item { with(DetailNotesItem(tool, estado, escopo, vm)) { Content() } }
        p1.item { with(DetailWarrantyItem(tool)) { Content() } }
        p1.item(content = DetailScreenComposables.lambda5)
    }
}
