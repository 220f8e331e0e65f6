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
            p1.item { DetalheErro(estado, erro, escopo, vm) }
        }
        p1.item { DetalheCabecalho(tool, editandoSerial, editandoIdentidade) }
        p1.item { DetalheStatus(estado) }
        p1.item { DetalheAcoes(tool, onAbrirChatIA, onAbrirGarantia, escopo, vm, context, estado) }
        p1.item { DetalheEspecificacoes(tool) }
        p1.item { DetalheCompra(tool, estado, editandoCompra) }
        // A nota fiscal só aparece para ferramentas próprias
        if (tool.origem == "propria") {
            p1.item { DetalheNotaFiscal(tool, cameraNota, estado, escopo, vm) }
        }
        p1.item { DetalhePlaqueta(tool, cameraPlaqueta, estado, escopo, vm) }
        p1.item { DetalheCalibracao(tool, editandoCalibracao) }
        p1.item { DetalheManutencao(tool, estado, escopo, vm) }
        p1.item { DetalheObservacoes(tool) }
        p1.item { DetalheRodape() }
    }
}
