/*
 * Builds the tool detail list by adding one LazyListScope item per section, in a fixed order, each
 * wrapping a section class and running its content. The class is itself a function of
 * LazyListScope, so it can be handed to a lazy list as its content. Sections share the UI state,
 * the coroutine scope and view model for actions, and MutableState edit flags that sections flip.
 * Two items are conditional: an error message when the state holds one, and the invoice section
 * for tools whose origin is "propria".
 */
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
) : (LazyListScope) -> Unit {
    override fun invoke(lista: LazyListScope) {
        // The error is read while the content is built, so its item appears only when invoke runs
        // with an error set.
        val erro = estado.value.erro
        if (erro != null) {
            lista.item { with(DetailMensagemItem(estado, erro, escopo, vm)) { invoke() } }
        }
        lista.item { with(DetailHeaderItem(tool, editandoSerial, editandoIdentidade)) { Content() } }
        lista.item { with(DetailValuationItem(estado)) { Content() } }
        lista.item { with(DetailActionsItem(tool, onAbrirChatIA, onAbrirGarantia, escopo, vm, context, estado)) { Content() } }
        lista.item { with(DetailInfoSectionsItem(tool)) { Content() } }
        lista.item { with(DetailPurchaseItem(tool, estado, editandoCompra)) { invoke() } }
        // A nota fiscal só aparece para ferramentas próprias
        if (tool.origem == "propria") {
            lista.item { with(DetailInvoiceItem(tool, cameraNota, estado, escopo, vm)) { invoke() } }
        }
        lista.item { with(DetailPlateItem(tool, cameraPlaqueta, estado, escopo, vm)) { invoke() } }
        lista.item { with(DetailCalibrationItem(tool, editandoCalibracao)) { invoke() } }
        lista.item { with(DetailNotesItem(tool, estado, escopo, vm)) { Content() } }
        lista.item { with(DetailWarrantyItem(tool)) { Content() } }
        // A trailing spacer item ends the list after the warranty section.
        lista.item(content = DetailScreenComposables.espacoFinal)
    }
}
