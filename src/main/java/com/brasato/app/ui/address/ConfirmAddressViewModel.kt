package com.brasato.app.ui.address

import com.brasato.app.data.api.AlltimeApi
import com.brasato.app.data.api.FiscalAddressUpdateRequest
import com.brasato.app.data.api.ViaCepApi
import com.brasato.app.data.api.ViaCepClient
import com.brasato.app.data.api.ViaCepResponse
import com.brasato.app.data.model.FiscalAddress
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ConfirmAddressViewModel(
    private val api: AlltimeApi,
    private val viaCep: ViaCepApi = ViaCepClient.api,
) {
    private val _state = MutableStateFlow(ConfirmAddressUiState())
    val state: StateFlow<ConfirmAddressUiState> = _state.asStateFlow()

    /**
     * Carrega o endereço fiscal. Se houver um, abre na confirmação; se não houver,
     * abre no formulário para o cliente digitar do zero.
     */
    suspend fun carregar() {
        // Replaces the whole state, dropping any earlier error flags and messages.
        _state.value = ConfirmAddressUiState(estagio = ConfirmAddressStage.Carregando)
        try {
            val endereco = api.getFiscalAddress().address
            _state.value = if (endereco != null) {
                ConfirmAddressUiState(estagio = ConfirmAddressStage.Confirmar(endereco))
            } else {
                // Country starts as "Brasil" so the country check in enderecoValido passes and
                // formatado prints no country line.
                val vazio = FiscalAddress(pais = "Brasil")
                ConfirmAddressUiState(
                    estagio = ConfirmAddressStage.Formulario(vazio, true)
                )
            }
        } catch (e: CancellationException) {
            // Rethrown before the generic catch so cancelling the caller's coroutine stops here
            // instead of being shown as a load error.
            throw e
        } catch (e: Exception) {
            // The stage stays Carregando, since that was set just before the call; the screen shows
            // the error there instead of the spinner.
            _state.value = _state.value.copy(erro = mensagemDeFalhaCarregamento(e))
        }
    }

    /** Do card "está tudo certo?" para o formulário, pré-preenchido a partir de [atual]. */
    fun irParaCorrecao(atual: FiscalAddress) {
        // Keeps the buscandoCep and enviando flags, and only the stage and message change.
        _state.value = _state.value.copy(
            estagio = ConfirmAddressStage.Formulario(atual, false),
            erro = null,
        )
    }

    /**
     * Consulta o CEP digitado na ViaCEP uma vez que ele tenha 8 dígitos. Devolve o resultado
     * para a UI mesclar ao formulário; `null` se o CEP não existe, deu erro, ainda
     * não está completo ou já foi consultado.
     */
    suspend fun buscarCep(cepDigitado: String): ViaCepResponse? {
        val cepLimpo = cepDigitado.filter(Char::isDigit)
        if (cepLimpo.length != 8) return null
        // The CEP is recorded before the request, so a CEP that failed or returned erro is not
        // queried again until a different CEP is typed.
        if (cepLimpo == ultimoCepConsultado) return null
        ultimoCepConsultado = cepLimpo

        _state.value = _state.value.copy(buscandoCep = true)
        try {
            val resposta = viaCep.buscar(cepLimpo)
            _state.value = _state.value.copy(buscandoCep = false)
            // erro is nullable, and only an explicit true means the CEP does not exist.
            return if (resposta.erro == true) null else resposta
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Falha na consulta: segue sem sugestão de endereço.
            _state.value = _state.value.copy(buscandoCep = false)
            return null
        }
    }

    /**
     * Envia o endereço confirmado. Devolve o resultado da tentativa para a UI escolher
     * o toast (sucesso / "tentando de novo" / erro).
     *
     * Se o servidor responder `aplicados = 0`, a primeira tentativa devolve PROCESSANDO;
     * numa nova tentativa ([isRetry]) isso vira erro.
     */
    suspend fun enviar(
        endereco: FiscalAddress,
        isRetry: Boolean = false,
    ): ResultadoEnvioEndereco {
        // Clears the previous attempt's error so the UI shows only this attempt's outcome.
        _state.value = _state.value.copy(enviando = true, erro = null)
        return try {
            val resposta = api.updateFiscalAddress(FiscalAddressUpdateRequest(endereco = endereco))
            when {
                // Checked first, so a divergence counts as success even when aplicados is 0.
                resposta.divergencia == true -> {
                    _state.value = _state.value.copy(
                        estagio = ConfirmAddressStage.Concluido(
                            mensagem = "Obrigado! A loja vai revisar essa atualização com você.",
                        ),
                        enviando = false,
                    )
                    ResultadoEnvioEndereco.SUCESSO
                }
                // A null aplicados is not 0, so it falls through to the success branch.
                resposta.aplicados == 0 -> {
                    if (isRetry) {
                        // Já tentou de novo e ainda é 0.
                        _state.value = _state.value.copy(
                            enviando = false,
                            erro = "Ainda estamos processando seu resgate. Toque de novo em instantes.",
                        )
                        ResultadoEnvioEndereco.ERRO
                    } else {
                        _state.value = _state.value.copy(enviando = false)
                        ResultadoEnvioEndereco.PROCESSANDO
                    }
                }
                else -> {
                    _state.value = _state.value.copy(
                        estagio = ConfirmAddressStage.Concluido(mensagem = "Endereço confirmado."),
                        enviando = false,
                    )
                    ResultadoEnvioEndereco.SUCESSO
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            _state.value = _state.value.copy(
                enviando = false,
                erro = mensagemDeFalhaEndereco(e),
            )
            ResultadoEnvioEndereco.ERRO
        }
    }

    // O CEP já consultado, para não disparar a mesma chamada várias vezes.
    private var ultimoCepConsultado: String? = null
}
