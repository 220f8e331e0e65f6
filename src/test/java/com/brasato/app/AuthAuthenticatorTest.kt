/*
 * Drives AuthAuthenticator.authenticate directly with hand-built 401 responses. The tokens come
 * from an in-memory store seeded with access "velho" and refresh "r1". A refresh lambda records
 * the refresh token it receives and returns a scripted body, and an expiry callback counts its
 * calls. Each test checks the returned request, which is either a retry with a new Bearer header
 * or null, together with the store and the counters.
 */
package com.brasato.app

import com.brasato.app.data.api.AuthAuthenticator
import com.brasato.app.data.store.InMemoryTokenStore
import java.io.IOException
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Every branch of the 401 handling: refresh once, reuse a newer token, or end the session. */
class AuthAuthenticatorTest {
    private val tokens = InMemoryTokenStore().apply { save("velho", "r1") }
    private var expirou = 0
    private val refreshes = mutableListOf<String>()

    /**
     * The second argument is the refresh call: it gets the stored refresh token and returns a JSON
     * body, returns null for a refused refresh, or throws. The third runs when the session ends.
     */
    private fun autenticador(resposta: () -> String?) =
        AuthAuthenticator(tokens, { refreshes += it; resposta() }, { expirou++ })

    /**
     * The Authorization header carries the token that the failed request used. priorResponse links
     * an earlier response to model a second 401 in the same chain.
     */
    private fun resposta401(token: String, anterior: Response? = null): Response = Response.Builder()
        .request(Request.Builder().url("http://x/api/me").header("Authorization", "Bearer $token").build())
        .protocol(Protocol.HTTP_1_1).code(401).message("").priorResponse(anterior).build()

    /**
     * Ending the session means returning null (no retry), calling the expiry callback exactly
     * once, and clearing both tokens.
     */
    private fun assertSessaoEncerrada(req: Request?) {
        assertNull(req)
        assertEquals(1, expirou)
        assertNull(tokens.access()); assertNull(tokens.refresh())
    }

    @Test fun renovaUmaVezESegueComONovoToken() {
        // Extra fields in the refresh body are ignored, and both new tokens are saved.
        val req = autenticador { """{"accessToken":"novo","refreshToken":"r2","extra":1}""" }.authenticate(null, resposta401("velho"))
        assertEquals("Bearer novo", req!!.header("Authorization"))
        assertEquals(listOf("r1"), refreshes)
        assertEquals("novo" to "r2", tokens.access() to tokens.refresh())
        assertEquals(0, expirou)
    }

    @Test fun tokenJaRenovadoPorOutraChamadaEhReusado() {
        // The stored token now differs from the one the failed request sent, so the request is
        // retried with the stored token and no refresh is made.
        tokens.save("outro", "r9")
        val req = autenticador { error("não devia renovar") }.authenticate(null, resposta401("velho"))
        assertEquals("Bearer outro", req!!.header("Authorization"))
        assertEquals(0, expirou)
    }

    @Test fun segundo401NaMesmaCadeiaEncerra() {
        // OkHttp requires a prior response to have no body, hence body(null).
        val antes = resposta401("velho").newBuilder().body(null).build()
        assertSessaoEncerrada(autenticador { error("não devia renovar") }.authenticate(null, resposta401("novo", antes)))
    }

    @Test fun semRefreshTokenEncerra() {
        // An empty refresh token counts as no refresh token.
        tokens.clear(); tokens.save("velho", "")
        assertSessaoEncerrada(autenticador { error("não devia renovar") }.authenticate(null, resposta401("velho")))
    }

    @Test fun refreshRecusadoEncerra() {
        assertSessaoEncerrada(autenticador { null }.authenticate(null, resposta401("velho")))
    }

    @Test fun refreshSemRedeEncerra() {
        assertSessaoEncerrada(autenticador { throw IOException("sem rede") }.authenticate(null, resposta401("velho")))
    }

    @Test fun respostaIlegivelEncerra() {
        // A body without refreshToken is treated as unreadable.
        assertSessaoEncerrada(autenticador { """{"accessToken":"so-um"}""" }.authenticate(null, resposta401("velho")))
    }
}
