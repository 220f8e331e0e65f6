/*
 * Drives DetailScreen end to end through MainActivity. Each test signs in with entrar(), opens a
 * tool from the list, acts on the rendered semantics tree and, where it matters, reads what the
 * stub stored through stub.st. Scrolling helpers retry until the lazy list has composed the wanted
 * row. Camera flows work through Robolectric shadows: the captured intent's EXTRA_OUTPUT Uri is
 * mapped to a file under cacheDir/camera and filled with a generated JPEG, then RESULT_OK is
 * delivered. Link, invoice and chooser tiles are checked by taking the next started activity's
 * intent. A @Before clears FileProvider's static root cache before each test.
 */
package com.brasato.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.core.content.FileProvider
import coil.Coil
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Tool detail: every section and action of DetailScreen, from MainActivity against the stub. */
class DetailTest : AppTest(MainThreadDispatcher()) {
    /**
     * Set by abrir; fotografar and the tile test use it, so they only work after a tool has been
     * opened.
     */
    private lateinit var cena: ActivityScenario<MainActivity>
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    private val TRENA = "Trena a Laser Bosch"          // p1-1, store purchase with invoice
    private val MULTIMETRO = "Multímetro Digital"       // p1-2, store purchase without serial
    private val FURADEIRA = "Furadeira de Impacto"      // t-1, the user's own tool (USD price)

    /** Waits until the screen's list can scroll to [texto] (the list fills in after the replies). */
    private fun rolarAte(texto: String) = compose.waitUntil(15_000) {
        // performScrollToNode throws while no row matches yet; runCatching turns that into a retry
        // until the 15-second wait runs out.
        runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(texto, substring = true)) }.isSuccess
    }

    /** Scrolls the screen's list to [texto] and taps it (LazyColumn composes only what is visible). */
    private fun tocarNaLista(texto: String) { rolarAte(texto); tocar(texto) }

    /**
     * Taps the first "Voltar" and waits until none is left, so the next step runs on the screen
     * below.
     */
    private fun voltar() {
        compose.onAllNodesWithContentDescription("Voltar").onFirst().performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("Voltar").fetchSemanticsNodes().isEmpty() }
    }

    /**
     * The appearance of a "Voltar" button is taken as the sign that the detail has opened.
     */
    private fun abrir(nome: String) {
        cena = entrar()
        tocarNaLista(nome)
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("Voltar").fetchSemanticsNodes().isNotEmpty() }
    }

    @Before fun semCaminhosDeOutroTeste() {
        // FileProvider keeps each authority's roots in a static map; Robolectric gives every test
        // a new cacheDir, so the roots read by an earlier test would point elsewhere.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    /**
     * Waits until no node contains [texto] anywhere, matching substrings.
     */
    private fun sumir(texto: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().isEmpty()
    }

    /**
     * Finds the one editable node whose text contains [rotulo] and replaces its whole text. An
     * empty [valor] clears the field, which is how the price is removed. onNode fails if more than
     * one field matches.
     */
    private fun campo(rotulo: String, valor: String) =
        compose.onNode(hasSetTextAction() and hasText(rotulo, substring = true))
            .performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString(valor)) }

    /**
     * Grants the camera permission and declares a camera feature, so the capture flow can launch;
     * each photo test calls this before fotografar.
     */
    private fun cameraDisponivel() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
    }

    /** Taps [botao]; the "camera" writes a largura x altura JPEG to the Uri the app passed and returns OK. */
    private fun fotografar(botao: String, largura: Int, altura: Int) {
        tocarNaLista(botao)
        // Lets the tap's effects settle, so the capture request is already recorded by the shadow
        // activity when it is read.
        compose.waitForIdle()
        cena.onActivity { act ->
            val pedido = shadowOf(act).nextStartedActivityForResult.intent
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedido.action)
            @Suppress("DEPRECATION") val uri = pedido.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            // The output Uri must come from the app's FileProvider authority, which is what the
            // file path on the next lines relies on.
            assertEquals("com.brasato.app.fileprovider", uri.authority)
            // the file behind the FileProvider's "camera" root (Robolectric's openOutputStream on a
            // provider Uri needs --add-opens java.io)
            File(act.cacheDir, "camera/${uri.lastPathSegment}").outputStream().use {
                // Writes a real JPEG of the requested size, so the app reads actual image bytes
                // from the Uri it handed out.
                ImageIO.write(BufferedImage(largura, altura, BufferedImage.TYPE_INT_RGB), "jpg", it)
            }
            // The result carries no data Intent, so the app must take the photo from the Uri it
            // supplied.
            shadowOf(act).receiveResult(pedido, Activity.RESULT_OK, null)
        }
    }

    /**
     * Each call removes one intent from the shadow's queue, so calls must follow the order of the
     * taps.
     */
    private fun proximaActivity(): Intent = compose.waitForIdle().let { shadowOf(app).nextStartedActivity }

    /**
     * The depreciation in the valuation line is matched only by its prefix, so the test does not
     * depend on the percentage.
     */
    @Test fun fichaMostraCabecalhoValorGarantiaESecoes() {
        abrir(TRENA)
        esperar("S/N: GLM5027-33810"); esperar("Loja Alltime"); esperar("Medição")
        esperar("Preço de compra R$\u00A01.099,90 com")
        rolarAte("GARANTIA"); esperar("Vence em")
        tocarNaLista("Especificações")
        rolarAte("Alcance (m)"); esperar("IP65")
        tocarNaLista("Firmware")
        esperar("O firmware é atualizado pelo app MeasureOn")
    }

    /**
     * The first visit fills the offline cache. With the server down, the reopened detail shows the
     * unavailable banner, the cached model and a stale valuation. A retry after the server comes
     * back clears both notices and shows live data again.
     */
    @Test fun semServidorMostraCacheEValorDesatualizado() {
        abrir(TRENA)
        esperar("Valor estimado")
        voltar()
        stub.online = false
        tocarNaLista(TRENA)
        esperar("Servidor indisponível — dados de")
        esperar("GLM 50-27 C"); esperar("desatualizado")
        stub.online = true
        tocarNaLista("Tentar novamente")
        sumir("Servidor indisponível"); sumir("desatualizado")
        esperar("S/N: GLM5027-33810")
    }

    /**
     * The stub resolves the typed brand and model to a catalogue entry, which the test checks
     * through the stored cat id.
     */
    @Test fun editaSerialEMarcaModeloDeFerramentaPropria() {
        abrir(FURADEIRA)
        tocarNaLista("Adicionar nº de série")
        campo("Número de série", "MK-0042")
        tocar("Salvar")
        esperar("S/N: MK-0042")
        tocarNaLista("Corrigir marca / modelo")
        campo("Marca", "Bosch"); campo("Modelo", "GSR 18V-55")
        tocar("Salvar")
        esperar("Parafusadeira/Furadeira Bosch GSR 18V-55")
        assertEquals("bosch-gsr18v", stub.st.tools.getValue("t-1").cat?.id)
    }

    /**
     * Clearing the paid price nulls both precoUnit and moeda on the stub. The valuation then
     * switches from the converted purchase-price sentence to the market-average one, since a
     * purchase-price base needs an amount.
     */
    @Test fun editaCompraERecarregaValor() {
        abrir(FURADEIRA)
        esperar("(convertido de USD)")
        rolarAte("ONDE COMPROU"); esperar("Amazon")
        tocarNaLista("Editar")
        esperar("Dados da compra")
        campo("Preço pago", ""); campo("Loja / onde comprou", "Casa do Construtor")
        tocar("Salvar")
        esperar("Casa do Construtor")
        rolarAte("Valor estimado")
        esperar("Média de mercado (14 anúncios de nova no Mercado Livre)")
        val t = stub.st.tools.getValue("t-1")
        assertEquals(null, t.precoUnit); assertEquals(null, t.moeda)
    }

    /**
     * Covers upload, display, AI reading and removal of the invoice photo. Display is confirmed
     * through Coil's memory cache, whose keys hold the server path of the photo. Adding a
     * suggested item grows the stub's tool list by exactly one.
     */
    @Test fun fotoDaNotaLidaComIaSugereItens() {
        cameraDisponivel()
        abrir(FURADEIRA)
        rolarAte("Nota fiscal (foto)")
        fotografar("Adicionar foto", 640, 480)
        esperar("Ler nota com IA")
        assertTrue(stub.st.tools.getValue("t-1").invoicePhoto != null)
        // the photo is loaded from the server through the authenticated image loader
        compose.waitUntil(15_000) {
            Coil.imageLoader(app).memoryCache?.keys.orEmpty().any { "t-1/invoice-photo?v=1" in it.key }
        }
        val antes = stub.st.tools.size
        tocarNaLista("Ler nota com IA")
        esperar("Esta nota também tem:")
        tocar("+ Adicionar")
        compose.waitUntil(15_000) {
            compose.onAllNodesWithContentDescription("Adicionada").fetchSemanticsNodes().isNotEmpty()
        }
        assertEquals(antes + 1, stub.st.tools.size)
        tocar("Fechar")
        sumir("Esta nota também tem:")
        tocarNaLista("Remover foto")
        esperar("Adicionar foto")
        assertEquals(null, stub.st.tools.getValue("t-1").invoicePhoto)
    }

    /**
     * The first plate photo sets a serial read by the stub, and the header shows it. A second
     * photo keeps the already stored number, and removing the photo clears platePhoto.
     */
    @Test fun fotoDaPlaquetaLeOSerial() {
        cameraDisponivel()
        abrir(FURADEIRA)
        rolarAte("Placa de identificação")
        fotografar("Fotografar a plaqueta", 400, 300)
        esperar("Número de série lido da plaqueta: SN")
        val sn = stub.st.tools.getValue("t-1").serial!!
        rolarAte(FURADEIRA); esperar("S/N: $sn")
        rolarAte("Placa de identificação")
        fotografar("Substituir", 300, 400)
        esperar("— o número já cadastrado foi mantido.")
        tocarNaLista("Remover")
        esperar("Fotografar a plaqueta")
        sumir("Plaqueta lida")
        assertEquals(null, stub.st.tools.getValue("t-1").platePhoto)
    }

    /**
     * The manual, video and app tiles each start an ACTION_VIEW for the catalogue link. The
     * invoice tile first writes nota-<id>.xml under cacheDir/notas, then offers a chooser that
     * wraps an ACTION_VIEW of type text/xml. The two chat tiles open their screens, and system
     * back returns to the detail.
     */
    @Test fun tilesAbremLinksNotaEChats() {
        abrir(TRENA)
        rolarAte("Perguntar (IA)")
        tocarNaLista("Manual")
        proximaActivity().let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://www.bosch-professional.com/br/pt/products/glm-50-27-c", it.dataString)
        }
        tocarNaLista("Vídeo de Uso")
        assertEquals("https://www.youtube.com/watch?v=glm5027c", proximaActivity().dataString)
        tocarNaLista("Bosch MeasureOn")
        assertEquals("https://www.bosch-professional.com/measureon", proximaActivity().dataString)

        tocarNaLista("Nota Fiscal")
        val arquivo = File(app.cacheDir, "notas/nota-p1-1.xml")
        compose.waitUntil(15_000) { arquivo.exists() }
        assertTrue(arquivo.readText().contains("<infAdProd>S/N GLM5027-33810</infAdProd>"))
        compose.waitForIdle()
        val escolha = proximaActivity()
        assertEquals(Intent.ACTION_CHOOSER, escolha.action)
        @Suppress("DEPRECATION") val ver = escolha.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, ver.action)
        assertEquals("text/xml", ver.type)

        tocarNaLista("Perguntar (IA)")
        esperar("Assistente IA")
        // System back goes through the activity's dispatcher rather than the on-screen "Voltar",
        // which is kept for leaving the detail at the end.
        cena.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        tocarNaLista("Acionar Garantia")
        esperar("Garantia — Bosch GLM 50-27 C")
        cena.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rolarAte("Perguntar (IA)")
        voltar()
        // After leaving the detail, the list's total is on screen again.
        esperar("Valor Total")
    }

    /**
     * The calibration dates are typed as ISO dates and must come back shown as day/month/year.
     * Notes are saved from the inline field, and the test waits until neither button label is on
     * screen before reading the stub.
     */
    @Test fun editaCalibracaoENotas() {
        abrir(MULTIMETRO)
        rolarAte("CALIBRAÇÃO E FIRMWARE")
        tocarNaLista("Editar")
        esperar("Calibração e Firmware")
        campo("Versão do firmware", "2.1")
        campo("Última calibração", "2026-01-10")
        campo("Próxima calibração", "2027-01-10")
        tocar("Salvar")
        esperar("10/01/2026"); esperar("10/01/2027"); esperar("2.1")
        rolarAte("NOTAS")
        campo("Adicionar notas…", "Guardar no estojo.")
        tocarNaLista("Salvar Notas")
        sumir("Salvar Notas"); sumir("Salvando…")
        assertEquals("Guardar no estojo.", stub.st.tools.getValue("p1-2").notas)
    }
}
