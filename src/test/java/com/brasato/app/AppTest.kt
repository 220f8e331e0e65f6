package com.brasato.app

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.brasato.stub.StubServer
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Base of the tests that run MainActivity under Robolectric against the replacement server in
 * stubs/, which every test starts from its seed data.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest(efeitos: CoroutineContext = EmptyCoroutineContext) {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(efeitos)

    @Before fun servidorLimpo() {
        stub.reset()
        stub.online = true
    }

    private val abertas = mutableListOf<ActivityScenario<MainActivity>>()

    fun abrirApp(): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also { abertas += it }

    /** An activity left open would keep composing beside the next test's. */
    @After fun fecharApp() = abertas.forEach { it.close() }

    /** Waits until a node shows [texto] (a substring) and returns it. */
    fun esperar(texto: String, ms: Long = 15_000) = compose.run {
        waitUntil(ms) { onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().isNotEmpty() }
        onAllNodesWithText(texto, substring = true)[0]
    }

    /** Clicks the first clickable node that shows [texto]. */
    fun tocar(texto: String) {
        val alvo = hasText(texto, substring = true) and hasClickAction()
        compose.waitUntil(15_000) { compose.onAllNodes(alvo).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(alvo)[0].performClick()
    }

    fun digitar(rotulo: String, valor: String) { esperar(rotulo).performTextInput(valor) }

    /** Signs in through the login screen and waits for the tools list. */
    fun entrar(email: String = DEMO, senha: String = SENHA): ActivityScenario<MainActivity> =
        abrirApp().also {
            digitar("E-mail", email)
            digitar("Senha", senha)
            tocar("Entrar")
            esperar("Ajustes")
        }

    /** Every text the screen shows, top to bottom. */
    fun textosDaTela(): List<String> {
        compose.waitForIdle()
        fun SemanticsNode.textos(): List<String> =
            (config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)) +
                children.flatMap { it.textos() }
        return compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().textos()
    }

    companion object {
        const val DEMO = "demo@alltime.test"
        const val SENHA = "Alltime#2026"

        /** One server for the whole run; AppConfig reads its address once. */
        val stub: StubServer = StubServer().start().also { System.setProperty("brasato.server", it.baseUrl) }
    }
}
