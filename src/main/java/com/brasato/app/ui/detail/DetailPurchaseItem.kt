package com.brasato.app.ui.detail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.brasato.app.data.model.UserTool

// DETALHE DA COMPRA: mostra a compra da ferramenta com a avaliacao atual
// (estado.valuation). A edicao so e oferecida para ferramentas proprias.
internal class DetailPurchaseItem(
    private val tool: UserTool,
    private val estado: State<DetailUiState>,
    private val editandoCompra: MutableState<Boolean>,
) {
    @Composable
    fun LazyItemScope.invoke() {
        // onEditar stays null unless tool.origem is exactly "propria". The remember sits inside an
        // if, but tool is fixed per item, so the same branch runs on every recomposition.
        DetailPurchase(
            tool = tool,
            valuation = estado.value.valuation,
            modifier = Modifier.fillMaxWidth(),
            onEditar = if (tool.origem == "propria") remember { { editandoCompra.value = true } } else null,
        )
    }
}
