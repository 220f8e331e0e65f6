package com.brasato.app

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.awt.image.BufferedImage
import java.io.File
import java.time.LocalDate
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Add tool, through MainActivity against the stub. The stand-in picks its reply from the
 * JPEG's width + height (StandIns.kt): 16x16 -> brand Fluke with candidates; 10x11 -> Makita DHP484
 * with serial; invoice 4x5 -> Bosch GLM 50-27 C with serial.
 */
class AddToolTest : AppTest() {

    /**
     * Under the compose test rule, effect coroutines resume on the thread that finishes the call
     * (OkHttp's), not on the main thread as on a device, so the pop back after saving would trip
     * Lifecycle's main-thread check. Only that check is relaxed here.
     */
    @Before fun navegacaoForaDaThreadPrincipal() {
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(r: Runnable) = Thread(r).start()
            override fun postToMainThread(r: Runnable) { Handler(Looper.getMainLooper()).post(r) }
            override fun isMainThread() = true
        })
    }

    @After fun restaurarThreadPrincipal() = ArchTaskExecutor.getInstance().setDelegate(null)

    private fun jpeg(w: Int, h: Int): ByteArray =
        File.createTempFile("foto", ".jpg").also { ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", it) }.readBytes()

    private fun abrirAdicionar(): ActivityScenario<MainActivity> = entrar().also {
        compose.onAllNodesWithContentDescription("Adicionar")[0].performClick()
        esperar("Nova ferramenta")
    }

    /** Answers the activity the app started for a result (camera or gallery), after a turn of the device if [girar]. */
    private fun responder(app: ActivityScenario<MainActivity>, girar: Boolean = false, resposta: (Intent) -> Intent) {
        compose.waitForIdle()
        var pedido: Intent? = null
        app.onActivity { a -> pedido = shadowOf(a).nextStartedActivityForResult?.intent }
        assertNotNull("a câmera/galeria não foi aberta", pedido)
        if (girar) app.recreate()
        app.onActivity { a -> shadowOf(a).receiveResult(pedido, Activity.RESULT_OK, resposta(pedido!!)) }
    }

    private fun galeria(app: ActivityScenario<MainActivity>, indice: Int, foto: ByteArray) {
        compose.onAllNodesWithContentDescription("Escolher da galeria")[indice].performClick()
        val arquivo = File.createTempFile("galeria", ".jpg").apply { writeBytes(foto) }
        responder(app) { Intent().setData(Uri.fromFile(arquivo)) }
    }

    /** Clicks like tocar, after scrolling the form to the node (a click off screen is lost). */
    private fun tocarNoFormulario(texto: String) {
        esperar(texto)
        compose.onAllNodes(hasText(texto, substring = true) and hasClickAction())[0].performScrollTo().performClick()
    }

    private fun ferramentaNova() = stub.st.tools.values.single { it.userId == "u-demo" && it.origem == "propria" && it.id != "t-1" }

    @Test fun fotoDaCameraOfereceCandidatos() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val tela = abrirAdicionar()
        tocar("Identificar por Foto (IA)")
        // The device turns while the camera app is open: the activity is recreated before the result.
        responder(tela, girar = true) { pedido ->
            // The FileProvider Uri names the file under cacheDir/camera.
            val saida = pedido.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            File(app.cacheDir, "camera/${saida.lastPathSegment}").writeBytes(jpeg(16, 16))
            Intent()
        }
        esperar("Marca identificada — será que é uma destas?")
        esperar("É uma destas?")
        assertTrue(textosDaTela().containsAll(listOf("Fluke", "Fluke 87V", "Fluke 1587 FC")))
        tocarNoFormulario("Fluke 1587 FC")
        compose.waitForIdle()
        val textos = textosDaTela()
        assertTrue(textos.contains("1587 FC"))
        assertTrue(textos.none { it == "É uma destas?" })
    }

    @Test fun fotoDaGaleriaIdentificaESalvaComAPlaqueta() {
        val tela = abrirAdicionar()
        galeria(tela, 0, jpeg(10, 11))
        esperar("Identificada no catálogo: Makita DHP484")
        esperar("SN")
        val serial = textosDaTela().single { it.startsWith("SN") }
        tocarNoFormulario("Salvar ferramenta")
        compose.waitUntil(15_000) { textosDaTela().contains("5") && textosDaTela().none { it == "Nova ferramenta" } }
        val nova = ferramentaNova()
        assertEquals("Makita" to "DHP484", nova.marca to nova.modelo)
        assertEquals(serial, nova.serial)
        assertNotNull("a foto da plaqueta não foi enviada", nova.platePhoto)
    }

    @Test fun notaFiscalPreencheCamposESalva() {
        val tela = abrirAdicionar()
        galeria(tela, 1, jpeg(4, 5))
        esperar("Dados da nota extraídos — confira antes de salvar.")
        val data = LocalDate.now().minusDays(19).toString()
        assertTrue(textosDaTela().containsAll(listOf("Bosch", "GLM 50-27 C", "1092,50", data)))
        tocarNoFormulario("Salvar ferramenta")
        compose.waitUntil(15_000) { textosDaTela().none { it == "Nova ferramenta" } }
        val nova = ferramentaNova()
        assertEquals(listOf("1092.50", "BRL", data), listOf(nova.precoUnit, nova.moeda, nova.dataCompra))
        assertTrue(nova.serial!!.startsWith("SN"))
        assertNull(nova.platePhoto)
    }

    @Test fun conferenciaAntesDeSalvarECancelar() {
        abrirAdicionar()
        esperar("Marca e modelo são obrigatórios.")
        compose.onAllNodes(hasText("Salvar ferramenta") and hasClickAction())[0].assertIsNotEnabled()
        digitar("Marca *", "Tramontina")
        digitar("Modelo *", "Chave 10")
        digitar("Data da compra", "31/12/2024")
        tocarNoFormulario("Salvar ferramenta")
        esperar("Não foi possível salvar a ferramenta. Confira os dados e tente de novo.")
        compose.onAllNodesWithContentDescription("Cancelar")[0].performClick()
        esperar("Valor Total")
        assertTrue(textosDaTela().none { it == "Nova ferramenta" })
        assertEquals(4, stub.st.tools.values.count { it.userId == "u-demo" })
    }
}
