package com.brasato.app.data.api

import com.brasato.app.data.model.AuthResponse
import com.brasato.app.data.model.appJson
import com.brasato.app.data.store.TokenStore
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/** Renova o access token automaticamente quando uma chamada volta 401. Se o próprio refresh falhar
 *  (sessão morta de verdade), limpa tudo e dispara [onSessionExpired] → voltar ao login. Uma
 *  renovação por requisição-raiz (evita loop infinito: se o novo token também der 401, desiste). */
class AuthAuthenticator(
    private val tokens: TokenStore,
    /** Chamada SÍNCRONA de renovação. Recebe o refresh token atual e devolve o JSON cru da resposta
     *  ([AuthResponse]) em sucesso, ou `null` em falha. */
    private val refreshCall: (refreshToken: String) -> String?,
    private val onSessionExpired: () -> Unit,
) : Authenticator {

    /**
     * Concurrent 401s wait here. After the first refresh, the rest see a changed token at the
     * check below and skip refreshing.
     */
    @Synchronized
    override fun authenticate(route: Route?, response: Response): Request? {
        // Já tentamos renovar nesta cadeia e ainda deu 401 → sessão morreu de verdade.
        if (jaTentouRenovar(response)) {
            tokens.clear(); onSessionExpired(); return null
        }
        // Outra requisição concorrente já renovou: usa o token novo (já salvo no TokenStore).
        val tokenQueUsou = response.request.header("Authorization")?.removePrefix("Bearer ")?.trim()
        val atual = tokens.access()
        if (!atual.isNullOrBlank() && atual != tokenQueUsou) {
            return response.request.newBuilder().header("Authorization", "Bearer $atual").build()
        }
        val refresh = tokens.refresh()
        if (refresh.isNullOrBlank()) {
            tokens.clear(); onSessionExpired(); return null
        }
        // A thrown IOException and a non-2xx reply both become null and end the session.
        val bodyJson = runCatching { refreshCall(refresh) }.getOrNull()
        if (bodyJson == null) {
            tokens.clear(); onSessionExpired(); return null
        }
        val auth = runCatching { appJson.decodeFromString(AuthResponse.serializer(), bodyJson) }.getOrNull()
        if (auth == null) {
            tokens.clear(); onSessionExpired(); return null
        }
        // Saved before returning so threads waiting on the lock pick up the new access token.
        tokens.save(auth.accessToken, auth.refreshToken)
        return response.request.newBuilder()
            .header("Authorization", "Bearer ${auth.accessToken}")
            .build()
    }

    /**
     * Any earlier 401 in the priorResponse chain means this request was already retried, so 401,
     * retry, 401 ends here.
     */
    private fun jaTentouRenovar(response: Response): Boolean {
        var prior: Response? = response.priorResponse
        while (prior != null) {
            if (prior.code == 401) return true
            prior = prior.priorResponse
        }
        return false
    }
}
