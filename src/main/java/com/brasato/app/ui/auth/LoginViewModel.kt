package com.brasato.app.ui.auth

import com.brasato.app.data.api.AlltimeApi
import com.brasato.app.data.api.ClaimCheckRequest
import com.brasato.app.data.api.LoginRequest
import com.brasato.app.data.api.RegisterRequest
import com.brasato.app.data.model.PolicyInfo
import com.brasato.app.data.model.appJson
import com.brasato.app.data.model.normalizeClaimCode
import com.brasato.app.data.model.normalizeDocumento
import com.brasato.app.data.store.TokenStore
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import retrofit2.HttpException

/**
 * Estado do login/cadastro. [pendente] é preenchido quando o backend responde
 * 403 email_not_verified — a UI então mostra a tela de verificação.
 *
 * [validandoCompra]/[erroCompra] são da etapa de compra do cadastro:
 * pré-validação dos dados de resgate via claim-check.
 */
data class LoginUiState(
    val carregando: Boolean = false,
    val erro: String? = null,
    val validandoCompra: Boolean = false,
    val erroCompra: String? = null,
    val pendente: PendingVerification? = null,
)

class LoginViewModel(
    private val api: AlltimeApi,
    private val tokens: TokenStore,
) {
    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state.asStateFlow()

    fun limparErro() {
        // Resets everything, including pendente and validandoCompra, not just erro.
        _state.value = LoginUiState()
    }

    /** Faz login; em caso de sucesso salva os tokens e devolve true. */
    suspend fun entrar(email: String, senha: String): Boolean {
        _state.value = LoginUiState(carregando = true)
        return try {
            val resp = api.login(LoginRequest(email = email.trim(), password = senha))
            tokens.save(resp.accessToken, resp.refreshToken)
            _state.value = LoginUiState()
            true
        } catch (e: CancellationException) {
            // Rethrown before the general catch so coroutine cancellation propagates instead of
            // turning into an error state.
            throw e
        } catch (e: HttpException) {
            // Only a 403 whose body reason is email_not_verified leads to verification; the
            // trimmed email and raw password are kept in pendente.
            if (e.code() == 403 && reasonDoServidor(e) == "email_not_verified") {
                _state.value = LoginUiState(pendente = PendingVerification(email.trim(), senha))
            } else {
                _state.value = LoginUiState(erro = mensagemDeFalha(e, aoEntrar = true))
            }
            false
        } catch (e: Exception) {
            _state.value = LoginUiState(erro = mensagemDeFalha(e, aoEntrar = true))
            false
        }
    }

    /**
     * Pré-validação dos dados de resgate: só confere CPF + código antes de o
     * usuário continuar. Devolve o nº de itens da compra quando bate, null se não
     * (com `erroCompra` preenchido para a UI mostrar).
     */
    suspend fun verificarCompra(documentoDigitado: String, codigoDigitado: String): Int? {
        // copy keeps the rest of the state, unlike entrar, which replaces it wholesale.
        _state.value = _state.value.copy(validandoCompra = true, erroCompra = null)
        return try {
            val resp = api.claimCheck(
                ClaimCheckRequest(
                    documento = documentoDigitado.normalizeDocumento(),
                    codigo = codigoDigitado.normalizeClaimCode(),
                ),
            )
            if (resp.valid) {
                _state.value = _state.value.copy(validandoCompra = false)
                // Item count comes from the backend; null is reserved for a mismatch or a failure.
                resp.itens
            } else {
                _state.value = _state.value.copy(validandoCompra = false, erroCompra = MENSAGEM_DADOS_NAO_CONFEREM)
                null
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            _state.value = _state.value.copy(validandoCompra = false, erroCompra = mensagemDeFalhaClaim(e))
            null
        }
    }

    /** Busca a Política de Privacidade atual. */
    suspend fun politica(): PolicyInfo = api.policy()

    /**
     * Cria a conta com os dados de resgate + aceite da Política preenchidos.
     * Sem o aceite da Política o backend não é chamado.
     */
    suspend fun cadastrarComClaim(
        nome: String,
        email: String,
        senha: String,
        documentoDigitado: String,
        codigoDigitado: String,
        aceitouPolitica: Boolean,
        versaoPolitica: String,
        aceitouAnalytics: Boolean = false, // opt-in separado — não bloqueia o cadastro
    ): Boolean {
        // Rejected locally: no request is sent and carregando stays false.
        if (!aceitouPolitica) {
            _state.value = _state.value.copy(
                carregando = false,
                erro = "É preciso aceitar a Política de Privacidade para criar a conta.",
            )
            return false
        }
        _state.value = _state.value.copy(carregando = true, erro = null)
        return try {
            api.register(
                RegisterRequest(
                    email = email.trim(),
                    password = senha,
                    nome = nome.trim(),
                    documento = documentoDigitado.normalizeDocumento(),
                    codigo = codigoDigitado.normalizeClaimCode(),
                    policyAccepted = true,
                    policyVersion = versaoPolitica,
                    analyticsConsent = aceitouAnalytics,
                ),
            )
            // Replaces the whole state, clearing carregando and erro, and sets pendente so the
            // verification screen follows.
            _state.value = LoginUiState(pendente = PendingVerification(email.trim(), senha))
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            _state.value = _state.value.copy(carregando = false, erro = mensagemDeFalhaClaim(e))
            false
        }
    }

    /**
     * Traduz falhas de rede/servidor em mensagens amigáveis pro usuário leigo,
     * em vez de exibir a classe da exceção.
     */
    private fun mensagemDeFalha(e: Exception, aoEntrar: Boolean): String {
        // Any IOException counts as no connection; any other failure on login is shown as wrong
        // credentials.
        val semConexao = e is IOException
        return when {
            semConexao && aoEntrar -> "Sem conexão com a internet."
            semConexao -> "Sem conexão com a internet. Tente criar a conta de novo quando voltar."
            aoEntrar -> "E-mail ou senha incorretos."
            else -> "Não foi possível criar a conta. Verifique os dados ou tente outro e-mail."
        }
    }
}

private const val MENSAGEM_DADOS_NAO_CONFEREM = "CPF/CNPJ ou código não conferem. Confira os dados e tente de novo."

/**
 * Reads the error body once; a missing body or any parse failure yields null.
 */
private fun reasonDoServidor(e: HttpException): String? = runCatching {
    e.response()?.errorBody()?.string()?.let {
        appJson.decodeFromString(ErroServidorComReason.serializer(), it).reason
    }
}.getOrNull()

/** Mensagem enviada pelo servidor no corpo de erro, quando houver. */
private fun mensagemDoServidor(e: HttpException): String? = runCatching {
    e.response()?.errorBody()?.string()?.let {
        appJson.decodeFromString(ErroServidor.serializer(), it).message
    }
}.getOrNull()

internal fun mensagemDeFalhaClaim(e: Exception): String = when {
    e is IOException -> "Sem conexão com a internet."
    e is HttpException -> when (e.code()) {
        // Only 429 uses the server's own message; every other HTTP status is shown as mismatched
        // data.
        429 -> mensagemDoServidor(e) ?: "Muitas tentativas. Aguarde um pouco antes de tentar de novo."
        else -> MENSAGEM_DADOS_NAO_CONFEREM
    }
    else -> "Não foi possível completar o resgate. Tente de novo."
}
