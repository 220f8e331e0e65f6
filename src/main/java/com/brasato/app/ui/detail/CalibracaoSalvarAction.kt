package com.brasato.app.ui.detail

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Salva a edicao de calibracao; fecha a edicao apenas em caso de sucesso. */
internal class CalibracaoSalvarAction(
    private val escopo: CoroutineScope,
    private val vm: DetailViewModel,
    private val editandoCalibracao: MutableState<Boolean>,
) : (String, String, String) -> Unit {
    override fun invoke(firmware: String, ultima: String, proxima: String) {
        // The suspend save runs in escopo, so cancelling escopo also abandons it.
        escopo.launch {
            val ok = vm.editarCalibracao(firmware, ultima, proxima)
            // On a false result the editor stays open, keeping the typed values for correction.
            if (ok) editandoCalibracao.value = false
        }
    }
}
