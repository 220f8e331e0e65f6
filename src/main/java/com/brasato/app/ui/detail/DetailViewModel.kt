package com.brasato.app.ui.detail

import com.brasato.app.data.api.AddToolRequest
import com.brasato.app.data.api.AlltimeApi
import com.brasato.app.data.api.UpdateToolIdentityRequest
import com.brasato.app.data.api.UpdateToolPurchaseRequest
import com.brasato.app.data.api.UpdateToolRequest
import com.brasato.app.data.model.InvoiceOtherItem
import com.brasato.app.data.model.UserTool
import com.brasato.app.data.model.ValuationResponse
import com.brasato.app.data.store.CacheFreshness
import com.brasato.app.data.store.InMemoryOfflineCache
import com.brasato.app.data.store.OfflineCache

import java.io.IOException
import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.HttpException

class DetailViewModel(
    private val api: AlltimeApi,
    private val toolId: String,
    ferramentaEmCache: UserTool?,
    private val offline: OfflineCache = InMemoryOfflineCache(),
    private val cacheSavedAt: Long? = null,
) {
    /**
     * Until the first successful `carregar`, a tool passed in from the cache counts as offline
     * data. With no cached tool, the screen starts empty and online.
     */
    private val _state = MutableStateFlow(DetailUiState(
        tool = ferramentaEmCache,
        mostrandoCache = ferramentaEmCache != null,
    ))
    val state: StateFlow<DetailUiState> = _state.asStateFlow()

    /** Busca o detalhe da ferramenta. Em falha, a [UserTool] já exibida é mantida
     * e `mostrandoCache` indica se há dado guardado; sem rede (`IOException`) gera uma
     * mensagem distinta do erro genérico.**/
    suspend fun carregar() {
        // Clears an earlier error so a retry doesn't keep showing the old message while loading.
        _state.value = _state.value.copy(carregando = true, erro = null)
        try {
            val tool = api.toolDetail(toolId)
            _state.value = _state.value.copy(
                carregando = false,
                tool = tool,
                erro = null,
                mostrandoCache = false,
            )
        } catch (ex: CancellationException) {
            // Rethrown so cancelling the coroutine still stops it instead of being shown as a
            // failed request. On the JVM the coroutine cancellation type is this same class. The
            // other catch blocks rethrow for the same reason.
            throw ex
        } catch (ex: Exception) {
            // Read before the state is replaced. A failure never clears `tool`, so cached or
            // earlier-loaded data stays on screen, and `mostrandoCache` then tells the UI that what it
            // shows is not fresh.
            val jaTemDado = _state.value.tool != null
            _state.value = _state.value.copy(
                carregando = false,
                erro = CacheFreshness.mensagem(ex is IOException, jaTemDado, cacheSavedAt),
                mostrandoCache = jaTemDado,
            )
        }
    }

    /** Busca a valuation sem mexer no `carregando` nem no `erro` da tela. O resultado
     * é guardado no cache offline; em falha, usa o valor guardado (ou mantém o
     * atual) e marca `valuationDesatualizada`.**/
    suspend fun carregarValor() {
        try {
            val resposta = api.valuation(toolId)
            // Saved before the state update. A failed save only leaves the older cache behind.
            runCatching { offline.save(chaveValuation(), resposta, ValuationResponse.serializer()) }
            _state.value = _state.value.copy(valuation = resposta, valuationDesatualizada = false)
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            // Returns null when nothing was ever saved for this key. The valuation already on
            // screen is then kept rather than cleared.
            val salva = offline.load(chaveValuation(), ValuationResponse.serializer())?.valor
            _state.value = _state.value.copy(
                valuation = salva ?: _state.value.valuation,
                valuationDesatualizada = true,
            )
        }
    }

    /**
     * One key per tool, so valuations of different tools don't overwrite each other in the offline
     * cache.
     */
    private fun chaveValuation() = "valuation-$toolId"

    /** Baixa os bytes da nota fiscal; devolve null em falha.**/
    suspend fun baixarNota(): ByteArray? {
        _state.value = _state.value.copy(baixandoNota = true, erro = null)
        return try {
            val bytes = api.downloadInvoice(toolId).bytes()
            _state.value = _state.value.copy(baixandoNota = false)
            bytes
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            _state.value = _state.value.copy(
                baixandoNota = false,
                erro = mensagemDeFalha(ex),
            )
            null
        }
    }

    /** Envia a foto da plaqueta e mostra em [statusLeituraPlaqueta] o que a leitura
     * conseguiu extrair dela.**/
    suspend fun enviarFotoPlaqueta(jpeg: ByteArray) {
        _state.value = _state.value.copy(enviandoFotoPlaqueta = true, erro = null)
        try {
            val part = MultipartBody.Part.createFormData(
                name = "file",
                filename = "placa.jpg",
                body = jpeg.toRequestBody("image/jpeg".toMediaType()),
            )
            val resposta = api.uploadPlatePhoto(toolId, part)
            // Order matters: the case where the serial was applied is checked first. `== true`
            // also treats a null flag as not applied. A serial read but not applied means the
            // stored number was left as it was.
            val mensagem = when {
                resposta.serialAplicado == true && resposta.serial != null ->
                    "Número de série lido da plaqueta: ${resposta.serial}"
                resposta.serial != null ->
                    "Plaqueta lida (S/N ${resposta.serial}) — o número já cadastrado foi mantido."
                else -> "Foto guardada. Não consegui ler um número de série nesta foto."
            }
            _state.value = _state.value.copy(
                hasPlatePhotoLocal = true,
                platePhotoVersion = _state.value.platePhotoVersion + 1,
                enviandoFotoPlaqueta = false,
                statusLeituraPlaqueta = mensagem,
            )
            // a leitura gravou um serial novo no backend — recarrega o detalhe
            // para mostrar o número lido.
            if (resposta.serialAplicado == true) carregar()
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            _state.value = _state.value.copy(enviandoFotoPlaqueta = false, erro = mensagemDeFalha(ex))
        }
    }

    suspend fun removerFotoPlaqueta() {
        _state.value = _state.value.copy(erro = null)
        try {
            val resposta = api.deletePlatePhoto(toolId)
            // An unsuccessful `Response` doesn't throw by itself. Raising here sends it through
            // the shared error message and leaves `hasPlatePhotoLocal` untouched.
            if (!resposta.isSuccessful) throw HttpException(resposta)
            _state.value = _state.value.copy(
                hasPlatePhotoLocal = false,
                statusLeituraPlaqueta = null,
            )
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            _state.value = _state.value.copy(erro = mensagemDeFalha(ex))
        }
    }

    suspend fun enviarFotoNota(jpeg: ByteArray) {
        _state.value = _state.value.copy(enviandoFotoNota = true, erro = null)
        try {
            val part = MultipartBody.Part.createFormData(
                name = "file",
                filename = "nota.jpg",
                body = jpeg.toRequestBody("image/jpeg".toMediaType()),
            )
            val resposta = api.uploadInvoicePhoto(toolId, part)
            // Same as the delete calls: a non-2xx reply must not mark the photo as present.
            if (!resposta.isSuccessful) throw HttpException(resposta)
            _state.value = _state.value.copy(
                hasInvoicePhotoLocal = true,
                invoicePhotoVersion = _state.value.invoicePhotoVersion + 1,
                enviandoFotoNota = false,
            )
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            _state.value = _state.value.copy(enviandoFotoNota = false, erro = mensagemDeFalha(ex))
        }
    }

    suspend fun removerFotoNota() {
        _state.value = _state.value.copy(erro = null)
        try {
            val resposta = api.deleteInvoicePhoto(toolId)
            if (!resposta.isSuccessful) throw HttpException(resposta)
            _state.value = _state.value.copy(
                hasInvoicePhotoLocal = false,
            )
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            _state.value = _state.value.copy(erro = mensagemDeFalha(ex))
        }
    }

    /** Lê os dados da foto da nota já guardada no backend. Quando a leitura é
     * aplicada, os demais itens da nota viram sugestões e a valuation é recarregada.**/
    suspend fun lerNotaGuardada() {
        _state.value = _state.value.copy(lendoNotaGuardada = true, erro = null)
        try {
            val resposta = api.ocrStoredInvoicePhoto(toolId)
            // se a resposta não trouxer `tool`, preserva a versão atual.
            val toolAtualizada = resposta.tool ?: _state.value.tool
            // Even when the reading is not applied, any `tool` returned still replaces the current
            // one.
            _state.value = if (!resposta.applied) {
                _state.value.copy(
                    lendoNotaGuardada = false,
                    tool = toolAtualizada,
                    erro = "Não consegui ler os dados dessa nota — tente uma foto mais nítida.",
                )
            } else {
                _state.value.copy(
                    lendoNotaGuardada = false,
                    tool = toolAtualizada,
                    sugestoesNota = resposta.otherItems ?: emptyList(),
                    metaNota = resposta.invoiceMeta,
                )
            }
            // Runs after the state is set. Its own failure only sets `valuationDesatualizada` and
            // leaves `erro` empty.
            if (resposta.applied) carregarValor()
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            _state.value = _state.value.copy(lendoNotaGuardada = false, erro = mensagemDeFalha(ex))
        }
    }

    /** fecha o painel de sugestões sem adicionar.**/
    fun fecharSugestoesNota() {
        _state.value = _state.value.copy(
            sugestoesNota = emptyList(),
            metaNota = null,
        )
    }

    /** adiciona à biblioteca um item extra da nota como ferramenta nova, com a
     * data de compra, a loja e a moeda da nota lida. O preço só vai junto quando a
     * nota traz moeda. Marca o itemId como adicionado e devolve true em sucesso;
     * em falha, fecha o painel de sugestões e devolve false.**/
    suspend fun adicionarSugestao(item: InvoiceOtherItem): Boolean {
        return try {
            val meta = _state.value.metaNota
            val draft = AddToolRequest(
                brand = item.brand ?: "",
                model = item.model ?: item.description,
                descricao = item.description,
                dataCompra = meta?.purchaseDate,
                precoUnit = item.price.takeIf { meta?.currency != null },
                moeda = meta?.currency,
                notas = meta?.store?.let { "Comprada em: $it" },
                invoiceFromToolId = toolId,
            )
            api.addTool(draft)
            // Only reached when `addTool` didn't throw, so a failed add never marks the item.
            _state.value = _state.value.copy(
                sugestoesAdicionadas = _state.value.sugestoesAdicionadas + item.itemId,
            )
            true
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            // A failure closes the whole suggestions panel, not just this item.
            _state.value = _state.value.copy(
                erro = mensagemDeFalha(ex),
                sugestoesNota = emptyList(),
                metaNota = null,
            )
            false
        }
    }

    /**
     * Only I/O failures get the no-connection text. HTTP and parsing errors fall into the generic
     * message.
     */
    private fun mensagemDeFalha(ex: Exception): String =
        if (ex is IOException) "Sem conexão com a internet. Tente de novo quando voltar."
        else "Não foi possível completar a operação. Tente de novo."

    /** corrige o número de série deste item (enviado aparado).**/
    suspend fun editarSerial(serial: String): Boolean =
        salvarPatch { api.updateTool(toolId, UpdateToolRequest(serial = serial.trim())) }

    /** grava as anotações do dono sobre esta ferramenta, como foram digitadas.**/
    suspend fun editarNotas(notas: String): Boolean =
        salvarPatch { api.updateTool(toolId, UpdateToolRequest(notas = notas)) }

    /** corrige os dados de calibração. As datas vazias vão como null; o firmware
     * vai aparado.**/
    suspend fun editarCalibracao(
        firmwareVersion: String,
        ultimaCalibracao: String,
        proximaCalibracao: String,
    ): Boolean = salvarPatch {
        api.updateTool(
            toolId, UpdateToolRequest(
                firmwareVersion = firmwareVersion.trim(),
                ultimaCalibracao = ultimaCalibracao.trim().ifBlank { null },
                proximaCalibracao = proximaCalibracao.trim().ifBlank { null },
            )
        )
    }

    /** corrige marca/modelo/descrição do item. Marca e modelo vão aparados; a
     * descrição vazia vai como null. */
    suspend fun editarIdentidade(brand: String, model: String, descricao: String): Boolean =
        salvarPatch {
            api.updateToolIdentity(
                toolId, UpdateToolIdentityRequest(
                    brand = brand.trim(),
                    model = model.trim(),
                    descricao = descricao.trim().ifBlank { null },
                )
            )
        }

    /** corrige os dados de compra deste item e, em sucesso, recarrega a valuation. */
    suspend fun editarCompra(
        dataCompra: String,
        precoUnit: String,
        moeda: String,
        lojaCompra: String,
    ): Boolean {
        val ok = salvarPatch {
            api.updateToolPurchase(
                toolId, UpdateToolPurchaseRequest(
                    dataCompra = dataCompra,
                    precoUnit = precoUnit,
                    moeda = moeda,
                    lojaCompra = lojaCompra,
                )
            )
        }
        // os dados de compra novos mudam a valuation: refresca para a tela não
        // exibir o número antigo.
        if (ok) carregarValor()
        return ok
    }

    /** [chamada] grava o PATCH e devolve o detalhe atualizado; `salvandoEdicao` fica
     * ligado durante a tentativa, e a falha vai para o mesmo `erro` das demais
     * ações. */
    private suspend fun salvarPatch(chamada: suspend () -> UserTool): Boolean {
        // `erro` is cleared only here. A failure leaves `tool` as it was before the edit.
        _state.value = _state.value.copy(salvandoEdicao = true, erro = null)
        return try {
            val atualizado = chamada()
            // The returned detail replaces the local tool, so the screen shows what the server
            // stored, not what was typed.
            _state.value = _state.value.copy(salvandoEdicao = false, tool = atualizado)
            true
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            _state.value = _state.value.copy(salvandoEdicao = false, erro = mensagemDeFalha(ex))
            false
        }
    }
}
