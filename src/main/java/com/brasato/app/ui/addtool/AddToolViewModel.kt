package com.brasato.app.ui.addtool

import com.brasato.app.data.api.AddToolRequest
import com.brasato.app.data.api.AlltimeApi
import com.brasato.app.data.model.IdentifyPhotoResponse
import com.brasato.app.data.model.ImageBase64Request
import com.brasato.app.data.model.InvoiceOcrResponse
import java.io.IOException
import java.util.Base64
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Cadastro manual ou por plaqueta. Identifica a ferramenta por foto
 * SEM cadastrar no acervo (pré-preenche + mostra a sugestão do catálogo
 * master); o cadastro em si só acontece quando o usuário salva — momento
 * em que a plaqueta opcional também é guardada como foto do patrimônio.
 * Não expõe detalhes técnicos — mensagem de erro já vem amigável.
 */
class AddToolViewModel(private val api: AlltimeApi) {
    private val _state = MutableStateFlow(AddToolUiState())
    val state: StateFlow<AddToolUiState> = _state.asStateFlow()

    /**
     * Identifica a ferramenta por foto da plaqueta/equipamento SEM cadastrar
     * nada — devolve a leitura para a tela pré-preencher. Mantém
     * cancelamento estruturado e mensagem amigável.
     */
    suspend fun identificarPorFoto(fotoJpeg: ByteArray): IdentifyPhotoResponse? {
        // erro is cleared first so an error from an earlier attempt does not stay on screen while
        // this one runs.
        _state.value = _state.value.copy(
            erro = null,
            processandoFoto = true,
            aiStatus = "Lendo a plaqueta… (pode levar até 1 minuto)",
        )
        return try {
            val leitura = api.identifyToolPhoto(ImageBase64Request(base64(fotoJpeg)))
            _state.value = _state.value.copy(
                processandoFoto = false,
                aiStatus = statusIdentificacao(leitura),
            )
            leitura
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Clearing aiStatus removes the "Lendo…" text so only the error shows. Returning null
            // tells the screen there is nothing to pre-fill.
            _state.value = _state.value.copy(
                processandoFoto = false,
                aiStatus = "",
                erro = mensagemDeFalhaFoto(e),
            )
            null
        }
    }

    /**
     * Lê a foto de uma nota fiscal SEM cadastrar nada — devolve os dados
     * extraídos para a tela pré-preencher.
     */
    suspend fun lerNotaFiscal(fotoJpeg: ByteArray): InvoiceOcrResponse? {
        _state.value = _state.value.copy(
            erro = null,
            processandoFoto = true,
            aiStatus = "Lendo a nota fiscal… (pode levar até 1 minuto)",
        )
        return try {
            val nota = api.ocrInvoice(ImageBase64Request(base64(fotoJpeg)))
            val status = if (nota.isInvoice) {
                "Dados da nota extraídos — confira antes de salvar."
            } else {
                "Não reconheci uma nota fiscal — tente enquadrar a nota inteira."
            }
            _state.value = _state.value.copy(
                processandoFoto = false,
                aiStatus = status,
            )
            nota
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            _state.value = _state.value.copy(
                processandoFoto = false,
                aiStatus = "",
                erro = mensagemDeFalhaFoto(e),
            )
            null
        }
    }

    /**
     * Registra a ferramenta. Se houver foto de identificação e ela for da
     * plaqueta, guarda-a como foto de plaqueta do equipamento recém-cadastrado.
     */
    suspend fun salvar(
        marca: String,
        modelo: String,
        descricao: String,
        serial: String,
        dataCompra: String,
        valor: String,
        // Foto da plaqueta opcional — guardada como foto do patrimônio DEPOIS
        // de cadastrar, para não poluir o acervo com fotos descartadas.
        fotoIdentificacaoJpeg: ByteArray? = null,
        fotoIdentificacaoEhPlaqueta: Boolean = false,
    ): Boolean {
        _state.value = _state.value.copy(salvando = true, erro = null)
        return try {
            val tool = api.addTool(
                body = AddToolRequest(
                    brand = marca.trim(),
                    model = modelo.trim(),
                    descricao = descricao.trim().ifBlank { null },
                    serial = serial.trim().ifBlank { null },
                    dataCompra = dataCompra.trim().ifBlank { null },
                    // The field takes a comma ("1234,50"); the API's precoUnit is dot-decimal.
                    precoUnit = valor.trim().replace(',', '.').ifBlank { null },
                    moeda = valor.takeIf { it.isNotBlank() }?.let { "BRL" },
                ),
            )
            // Só agora (com o equipamento existindo) a plaqueta vira foto do
            // patrimônio.
            if (fotoIdentificacaoJpeg != null && fotoIdentificacaoEhPlaqueta) {
                // A failed upload is swallowed inside, so the save still returns true.
                // Cancellation still propagates.
                enviarFotoComoPlaqueta(tool.id, fotoIdentificacaoJpeg)
            }
            // A fresh state clears salvando, aiStatus and erro together, leaving the form ready
            // for the next tool.
            _state.value = AddToolUiState()
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Other fields are kept on failure so the screen can retry with the same inputs.
            _state.value = _state.value.copy(
                salvando = false,
                erro = mensagemDeFalhaSalvar(e),
            )
            false
        }
    }

    /** Mesmo cadastro, com os campos da tela reunidos em [NovaFerramentaInput]. */
    suspend fun salvar(input: NovaFerramentaInput): Boolean = with(input) {
        salvar(brand, model, description, serialNumber, purchaseDate, purchaseValue, fotoIdentificacao, serialIsLabelPlate)
    }

    /** Sobe a foto da plaqueta capturada na identificação como foto do equipamento. */
    private suspend fun enviarFotoComoPlaqueta(toolId: String, jpeg: ByteArray) {
        try {
            val body = jpeg.toRequestBody("image/jpeg".toMediaType())
            // The part is named "file" with file name "placa.jpg".
            val file = MultipartBody.Part.createFormData("file", "placa.jpg", body)
            api.uploadPlatePhoto(toolId, file)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Não-fatal: o equipamento já foi cadastrado; a foto da plaqueta é
            // um enriquecimento. A tela segue normalmente.
        }
    }

    /** Texto de status após a identificação por foto — amigável. */
    private fun statusIdentificacao(r: IdentifyPhotoResponse): String = when {
        // Order matters: a non-tool is rejected first. A catalog match wins over candidates or a
        // guess even when model is null.
        !r.isTool -> "Não reconheci uma ferramenta — tente fotografar a plaqueta de identificação."
        r.masterMatch != null ->
            "Identificada no catálogo: ${r.masterMatch.brand} ${r.masterMatch.model}"
        // Marca veio mas o modelo não: oferece as opções do catálogo
        // para o usuário CONFIRMAR em vez de assumir um modelo.
        r.model == null && !r.candidates.isNullOrEmpty() ->
            "Marca identificada — será que é uma destas?"
        // Só um palpite, sem modelo nem candidatos: deixa a plaqueta
        // decidir, sem inventar um número.
        r.model == null && r.modelGuess != null ->
            "Parece ser da ${r.modelGuess} — confira o modelo na plaqueta."
        else -> "Ferramenta identificada!"
    }

    /**
     * The basic encoder adds no line breaks, so the JSON string stays on one line. For example, 3
     * bytes become 4 characters.
     */
    private fun base64(bytes: ByteArray): String =
        Base64.getEncoder().encodeToString(bytes)

    /**
     * IOException is treated as a connection failure. Anything else gets the generic message.
     */
    private fun mensagemDeFalhaSalvar(e: Exception): String =
        if (e is IOException) {
            "Sem conexão com a internet. Tente de novo quando voltar."
        } else {
            "Não foi possível salvar a ferramenta. Confira os dados e tente de novo."
        }

    private fun mensagemDeFalhaFoto(e: Exception): String =
        if (e is IOException) {
            "Sem conexão com a internet. Tente de novo quando voltar."
        } else {
            "Não foi possível processar a foto. Tente de novo."
        }
}
