/*
 * Unit checks, with no UI, of the helpers and view models behind sign-in, registration, email
 * verification and claiming a purchase. Failures are built as retrofit HttpException values
 * carrying a status code and a JSON body. FakeApi scripts replies by method name and records the
 * names it was called with in chamadas. runBlocking drives the suspend methods, and state.value is
 * read afterwards.
 */
package com.brasato.app

import com.brasato.app.data.model.AuthResponse
import com.brasato.app.data.model.ClaimCheckResponse
import com.brasato.app.data.model.ConsentResponse
import com.brasato.app.data.model.ResendVerificationResponse
import com.brasato.app.data.model.VerifyEmailResponse
import com.brasato.app.data.model.normalizeClaimCode
import com.brasato.app.data.model.normalizeDocumento
import com.brasato.app.data.store.InMemoryTokenStore
import com.brasato.app.ui.auth.LoginViewModel
import com.brasato.app.ui.auth.PendingVerification
import com.brasato.app.ui.auth.VerifyEmailViewModel
import com.brasato.app.ui.auth.mensagemDeFalhaClaim
import com.brasato.app.ui.auth.mensagemDeFalhaVerificacao
import com.brasato.app.ui.auth.senhaForte
import com.brasato.app.ui.settings.ClaimViewModel
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

/** Rules the sign-in and claim jobs rest on. */
class AuthRulesTest {

    /**
     * Builds the HttpException a failed retrofit call would throw, with the given status and raw
     * body.
     */
    private fun http(code: Int, corpo: String = "") = HttpException(Response.error<Any>(code, corpo.toResponseBody()))

    /**
     * A strong password needs at least 8 characters, including a letter, a digit and a
     * non-alphanumeric character. An accented letter counts as a letter and a space as the symbol.
     * "ab1234!" fails at 7 characters.
     */
    @Test fun senhaForteExigeOitoLetraDigitoESimbolo() {
        assertTrue(senhaForte("abc1234!"))
        assertTrue(senhaForte("ação 123"))
        assertFalse(senhaForte("abc12345"))
        assertFalse(senhaForte("abcdefg!"))
        assertFalse(senhaForte("1234567!"))
        assertFalse(senhaForte("ab1234!"))
    }

    @Test fun normalizaDocumentoECodigo() {
        // Documents keep only their digits. Claim codes lose all whitespace, including around the
        // hyphen and a tab, and are upper-cased.
        assertEquals("52998224725", " 529.982.247-25 ".normalizeDocumento())
        assertEquals("11222333000181", "11.222.333/0001-81".normalizeDocumento())
        assertEquals("ENCCM-0001A", " enccm - 0001a\t".normalizeClaimCode())
    }

    @Test fun falhasDoResgateViramMensagens() {
        assertEquals("Sem conexão com a internet.", mensagemDeFalhaClaim(IOException()))
        // A 429 with a JSON message shows that message verbatim, and a 429 without one falls back
        // to a generic wait text. A 400 always gives the mismatch text, whatever its message.
        assertEquals("Espere 5 min.", mensagemDeFalhaClaim(http(429, """{"message":"Espere 5 min."}""")))
        assertEquals("Muitas tentativas. Aguarde um pouco antes de tentar de novo.", mensagemDeFalhaClaim(http(429)))
        assertTrue(mensagemDeFalhaClaim(http(400, """{"message":"outra"}""")).startsWith("CPF/CNPJ ou código não conferem"))
        assertEquals("Não foi possível completar o resgate. Tente de novo.", mensagemDeFalhaClaim(IllegalStateException()))

        // A failed claim sets erro, links no items and clears resgatando.
        val claim = ClaimViewModel(FakeApi("claim" to http(429, """{"message":"Espere 5 min."}""")).api)
        runBlocking { claim.resgatar("1", "x") }
        assertEquals("Espere 5 min.", claim.state.value.erro)
        assertNull(claim.state.value.itensVinculados)
        assertFalse(claim.state.value.resgatando)
    }

    @Test fun falhasDoLoginViramMensagensOuVerificacao() {
        // Each failure runs through a fresh view model, and entrar must return false.
        fun entrar(falha: Throwable): LoginViewModel =
            LoginViewModel(FakeApi("login" to falha).api, InMemoryTokenStore()).also { runBlocking { assertFalse(it.entrar(" a@b.c ", "s")) } }
        assertEquals("Sem conexão com a internet.", entrar(IOException()).state.value.erro)
        assertEquals("E-mail ou senha incorretos.", entrar(http(401)).state.value.erro)
        // A 403 whose reason is not email verification is shown as wrong credentials.
        assertEquals("E-mail ou senha incorretos.", entrar(http(403, """{"reason":"blocked"}""")).state.value.erro)
        val pendente = entrar(http(403, """{"reason":"email_not_verified"}""")).state.value
        // An unverified email produces a pending verification holding the email without its
        // surrounding spaces, with no error.
        assertEquals(PendingVerification("a@b.c", "s"), pendente.pendente)
        assertNull(pendente.erro)

        val tokens = InMemoryTokenStore()
        val ok = LoginViewModel(FakeApi("login" to AuthResponse("a1", "r1")).api, tokens)
        assertTrue(runBlocking { ok.entrar("a@b.c", "s") })
        // A successful login saves both tokens in the store.
        assertEquals("a1" to "r1", tokens.access() to tokens.refresh())
    }

    @Test fun cadastroEVerificacaoMapeiamFalhas() {
        val vm = LoginViewModel(FakeApi("claimCheck" to listOf(ClaimCheckResponse(valid = false), ClaimCheckResponse(true, 3), IOException()),
            "register" to http(409)).api, InMemoryTokenStore())
        runBlocking {
            // The claimCheck replies come in turn. valid false returns null with the mismatch
            // text. A valid reply returns its count of 3 and clears the error. An IOException
            // returns null with the connection text.
            assertNull(vm.verificarCompra("1", "x"))
            assertTrue(vm.state.value.erroCompra!!.startsWith("CPF/CNPJ ou código não conferem"))
            assertEquals(3, vm.verificarCompra("1", "x"))
            assertNull(vm.state.value.erroCompra)
            assertNull(vm.verificarCompra("1", "x"))
            assertEquals("Sem conexão com a internet.", vm.state.value.erroCompra)
            // Without accepting the policy, registration fails with the policy text. With
            // acceptance, a 409 from register shows the mismatch text and leaves no pending
            // verification.
            assertFalse(vm.cadastrarComClaim("N", "a@b.c", "s", "1", "x", false, "v"))
            assertTrue(vm.state.value.erro!!.startsWith("É preciso aceitar a Política"))
            assertFalse(vm.cadastrarComClaim("N", "a@b.c", "s", "1", "x", true, "v"))
            assertTrue(vm.state.value.erro!!.startsWith("CPF/CNPJ ou código não conferem"))
            assertNull(vm.state.value.pendente)
        }
        assertEquals("Sem conexão com a internet.", mensagemDeFalhaVerificacao(IOException()))
        assertEquals("Código inválido ou expirado. Confira e tente de novo.", mensagemDeFalhaVerificacao(http(400)))
        assertEquals("Não foi possível confirmar o código. Tente de novo.", mensagemDeFalhaVerificacao(IllegalStateException()))
    }

    @Test fun verificacaoEntraSoQuandoOLoginAutomaticoPassa() {
        val pend = PendingVerification("a@b.c", "s")
        val tokens = InMemoryTokenStore()
        val ok = FakeApi("verifyEmail" to VerifyEmailResponse(true), "login" to AuthResponse("a1", "r1"), "consent" to ConsentResponse(true))
        // A verified code triggers an automatic login with the pending credentials, then consent,
        // in exactly that order, and the tokens are stored.
        assertEquals(true, runBlocking { VerifyEmailViewModel(ok.api, tokens, pend).confirmar("123456") })
        assertEquals(listOf("verifyEmail", "login", "consent"), ok.chamadas)
        assertEquals("a1", tokens.access())

        val semLogin = FakeApi("verifyEmail" to VerifyEmailResponse(true), "login" to http(500))
        // If the automatic login fails, confirmar returns false and consent is never called.
        assertEquals(false, runBlocking { VerifyEmailViewModel(semLogin.api, InMemoryTokenStore(), pend).confirmar("123456") })
        assertFalse("consent" in semLogin.chamadas)

        val errado = VerifyEmailViewModel(FakeApi("verifyEmail" to http(400), "resendVerification" to ResendVerificationResponse(true, 0)).api, InMemoryTokenStore(), pend)
        // A wrong code returns null rather than false and shows the invalid-code text.
        assertNull(runBlocking { errado.confirmar("000000") })
        assertEquals("Código inválido ou expirado. Confira e tente de novo.", errado.state.value.erro)
        // reenviar returns 120 even though the reply's second field is 0.
        assertEquals(120, runBlocking { errado.reenviar() })
        assertTrue(errado.state.value.mensagemReenvio!!.startsWith("Se houver uma conta pendente"))
    }
}
