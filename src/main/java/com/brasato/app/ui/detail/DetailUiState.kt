package com.brasato.app.ui.detail

import com.brasato.app.data.model.InvoiceMeta
import com.brasato.app.data.model.InvoiceOtherItem
import com.brasato.app.data.model.UserTool
import com.brasato.app.data.model.ValuationResponse

/**
 * Read-only screen snapshot. Every default describes an idle screen with no tool loaded, so
 * DetailUiState() is a valid starting state. The two *Local flags have three states: null defers
 * to the server field on tool, while an explicit false overrides a server true. For example,
 * hasPlatePhotoLocal = false with tool.hasPlatePhoto = true gives efetivoTemFotoPlaqueta = false.
 * With both the local flag and tool null, it is false.
 */
data class DetailUiState(
    val carregando: Boolean = false,
    val tool: UserTool? = null,
    val erro: String? = null,
    // true quando a tela está mostrando dados do cache local.
    val mostrandoCache: Boolean = false,
    // última valuation calculada pra ferramenta da tela; null enquanto não há uma.
    val valuation: ValuationResponse? = null,
    // true quando `valuation` é de uma versão anterior do item.
    val valuationDesatualizada: Boolean = false,
    // flag local de "tem foto da plaqueta"; null = ainda não lido. Quando presente,
    // prevalece sobre o valor do servidor (ver efetivoTemFotoPlaqueta).
    val hasPlatePhotoLocal: Boolean? = null,
    // versão incrementada a cada foto da plaqueta gravada, pra forçar o recarregamento
    // da imagem do mesmo caminho.
    val platePhotoVersion: Int = 0,
    // true enquanto `enviarFotoPlaqueta` está rodando.
    val enviandoFotoPlaqueta: Boolean = false,
    // mensagem curta sobre a leitura da plaqueta; null esconde a linha.
    val statusLeituraPlaqueta: String? = null,
    // espelho de hasPlatePhotoLocal pra foto da nota fiscal.
    val hasInvoicePhotoLocal: Boolean? = null,
    val invoicePhotoVersion: Int = 0,
    val enviandoFotoNota: Boolean = false,
    // true enquanto a leitura da nota guardada está sendo buscada.
    val lendoNotaGuardada: Boolean = false,
    // outros itens sugeridos pela leitura da nota.
    val sugestoesNota: List<InvoiceOtherItem> = emptyList(),
    // metadados extras da leitura da nota.
    val metaNota: InvoiceMeta? = null,
    // chaves das sugestões de `sugestoesNota` que o usuário já adicionou nesta sessão de tela.
    val sugestoesAdicionadas: Set<String> = emptySet(),
    // true enquanto a edição está sendo salva.
    val salvandoEdicao: Boolean = false,
    // true enquanto a nota está sendo baixada.
    val baixandoNota: Boolean = false,
) {
    /**
     * Se a ficha tem foto da plaqueta: usa o flag local quando houver (ver `hasPlatePhotoLocal`),
     * senão cai no valor do servidor.
     */
    val efetivoTemFotoPlaqueta: Boolean
        get() = hasPlatePhotoLocal ?: (tool?.hasPlatePhoto ?: false)

    /** Idem pra nota fiscal — local sobre servidor, mesma regra de efetivoTemFotoPlaqueta. */
    val efetivoTemFotoNota: Boolean
        get() = hasInvoicePhotoLocal ?: (tool?.hasInvoicePhoto ?: false)
}
