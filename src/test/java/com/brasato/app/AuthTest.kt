/*
 * Runs sign-in flows end to end through MainActivity on the shared StubServer: wrong then right
 * password, two-step registration, email verification with a resend, a refreshed and then refused
 * session, and logging out. Each step waits for a text to appear. Results are checked on screen,
 * in the server's outbox, accounts and tools, and in the app's local storage. cadastrarNoServidor
 * posts to the register endpoint directly to create a pending account.
 */
package com.brasato.app

import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Sign-in jobs of MainActivity against the stub: log in, register, verify, session, log out. */
class AuthTest : AppTest() {

    @Test fun entrarComSenhaErradaECerta() {
        abrirApp()
        digitar("E-mail", DEMO)
        digitar("Senha", "Errada#2026")
        tocar("Entrar")
        esperar("E-mail ou senha incorretos.")
        // The text is replaced rather than typed, because typing would append to the wrong
        // password.
        campo("Senha").performTextReplacement(SENHA)
        tocar("Entrar")
        esperar("Ferramentas")
        esperar("Ajustes")
    }

    // Step 2 does not scroll and needs a phone-sized screen (Robolectric's default is 470dp tall).
    @Config(qualifiers = "h891dp")
    @Test fun cadastroEmDuasEtapasLevaAVerificacao() {
        abrirApp()
        tocar("Criar conta")
        digitar("CPF ou CNPJ", "390.533.447-05")
        digitar("Código da compra", "enccm-0003x")
        tocar("Verificar Compra")
        esperar("CPF/CNPJ ou código não conferem")
        // The correct code is entered in lower case with surrounding spaces, so the app's
        // normalising is part of what passes.
        campo("Código da compra").performTextReplacement(" enccm-0003c ")
        tocar("Verificar Compra")
        esperar("Compra encontrada — 1 ferramenta!")
        esperar("Ler a política")
        digitar("Nome", "Pessoa Nova")
        digitar("Email", "nova@alltime.test")
        digitar("Senha", "abc12345")
        // A password without a symbol shows the strength rule before a strong one replaces it.
        esperar("A senha precisa ter ao menos 8 caracteres")
        campo("Senha").performTextReplacement("Forte#2026")
        // Every toggle on the step is clicked by index, including the policy acceptance that
        // registration needs.
        compose.onAllNodes(isToggleable()).fetchSemanticsNodes().indices.forEach { compose.onAllNodes(isToggleable())[it].performClick() }
        tocar("Criar Conta")
        esperar("Confirme seu e-mail")
        esperar("nova@alltime.test")
        // The first element of the outbox's last entry is the recipient. The new account owns the
        // one tool from the claimed purchase.
        assertEquals("nova@alltime.test", stub.outbox.last().first)
        assertEquals(1, stub.st.toolsOf(stub.st.accounts.values.first { it.email == "nova@alltime.test" }).size)
    }

    @Test fun verificarEmailEntraERegistraConsentimento() {
        cadastrarNoServidor("nova@alltime.test", "39053344705", "ENCCM-0003C")
        abrirApp()
        digitar("E-mail", "nova@alltime.test")
        digitar("Senha", SENHA)
        tocar("Entrar")
        esperar("Confirme seu e-mail")
        // A code sure to be wrong: the last mailed code plus one, wrapped modulo 1,000,000 and
        // padded to six digits, so "999999" becomes "000000".
        val errado = "%06d".format((stub.outbox.last().second.toInt() + 1) % 1_000_000)
        digitar("Código", errado)
        tocar("Confirmar")
        esperar("Código inválido ou expirado")
        tocar("Reenviar código")
        esperar("Se houver uma conta pendente")
        // After a resend, the button label gains a parenthesised suffix.
        esperar("Reenviar código (")
        campo("Código").performTextReplacement(stub.outbox.last().second)
        tocar("Confirmar")
        // After verification, the address confirmation shows before the main screen.
        esperar("Este é seu endereço?")
        esperar("Ajustes")
        // The server records the consent time for the new account.
        assertNotNull(stub.st.accounts.values.first { it.email == "nova@alltime.test" }.consentAt)
    }

    @Test fun sessaoRenovadaEDepoisRecusada() {
        entrar()
        // The next call gets a 401, the refresh succeeds, and Ajustes still loads.
        stub.expireAccessTokens()
        tocar("Ajustes")
        esperar("Seu pagamento foi confirmado")
        // reset restores the seed data, after which the app's stored tokens are no longer
        // accepted. The next screen then ends the session and returns to login.
        stub.reset()
        tocar("Ferramentas")
        esperar("Não tem conta? Criar conta")
        assertSemSessao()
    }

    @Test fun sairDaContaLimpaTudo() {
        entrar()
        // Waits until the tools cache exists, so that checking its deletion on logout is
        // meaningful.
        compose.waitUntil(15_000) { File(contexto().filesDir, "tools-cache.json").exists() }
        tocar("Ajustes")
        tocar("Sair da conta")
        esperar("Deseja realmente sair?")
        // The confirmation dialog's clickable "Sair" is the one pressed.
        compose.onAllNodes(hasText("Sair") and hasClickAction())[0].performClick()
        esperar("Não tem conta? Criar conta")
        assertSemSessao()
    }

    private fun contexto(): Context = ApplicationProvider.getApplicationContext()

    private fun campo(rotulo: String) = compose.onAllNodes(hasText(rotulo, substring = true) and hasSetTextAction())[0]

    /**
     * No session means both stored tokens are gone, the tools cache is deleted, and the
     * offline-cache folder is absent or empty.
     */
    private fun assertSemSessao() {
        compose.waitForIdle()
        val prefs = contexto().getSharedPreferences("alltime.auth", Context.MODE_PRIVATE)
        assertNull(prefs.getString("access_token", null))
        assertNull(prefs.getString("refresh_token", null))
        assertFalse(File(contexto().filesDir, "tools-cache.json").exists())
        assertTrue(File(contexto().filesDir, "offline-cache").listFiles().isNullOrEmpty())
    }

    companion object {
        /** Creates an unverified account straight on the stub, as another device would. */
        fun cadastrarNoServidor(email: String, documento: String = "", codigo: String = "") {
            // Registers with the shared test password and the policy accepted. The call must
            // answer 200, and no login is made.
            val c = URL("${stub.baseUrl}/api/app/v1/auth/register").openConnection() as HttpURLConnection
            c.requestMethod = "POST"; c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use {
                it.write("""{"email":"$email","password":"$SENHA","nome":"Pessoa Nova","documento":"$documento","codigo":"$codigo","policyAccepted":true}""".toByteArray())
            }
            assertEquals(200, c.responseCode)
        }
    }
}
