/*
 * Checks two rules of adding a tool without a network: how ImageDownscaler.targetSize shrinks a
 * photo, and which status text AddToolViewModel sets for each kind of identify or invoice reply. A
 * java.lang.reflect.Proxy implements the api so that every suspend call returns one fixed reply or
 * resumes with a failure. runBlocking drives the view model's suspend methods directly, and each
 * check reads state.value after the call returns.
 */
package com.brasato.app

import com.brasato.app.data.api.AlltimeApi
import com.brasato.app.data.model.IdentifyPhotoResponse
import com.brasato.app.data.model.InvoiceOcrResponse
import com.brasato.app.data.model.MasterCandidate
import com.brasato.app.data.model.MasterMatch
import com.brasato.app.ui.addtool.AddToolViewModel
import com.brasato.app.ui.camera.ImageDownscaler
import java.io.IOException
import java.lang.reflect.Proxy
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Rules under adding a tool: the downscale size and the status text for each reply. */
class AddToolRulesTest {

    /** An api whose every call answers [resposta], or fails with it when it is an exception. */
    @Suppress("UNCHECKED_CAST")
    private fun api(resposta: Any): AlltimeApi =
        Proxy.newProxyInstance(AlltimeApi::class.java.classLoader, arrayOf(AlltimeApi::class.java)) { _, _, args ->
            if (resposta !is Throwable) resposta
            else {
                (args.last() as Continuation<Any?>).resumeWith(Result.failure(resposta))
                // resumeWith has already delivered the failure, so returning COROUTINE_SUSPENDED
                // makes the awaiting call resume by throwing it. The other branch returns the
                // reply directly, and the caller takes that as an immediate result.
                COROUTINE_SUSPENDED
            }
        } as AlltimeApi

    /**
     * The longer side comes down to the limit and the other side keeps the proportion: 4000x3000
     * at 1000 gives 1000x750 (3000*1000/4000). Portrait input swaps the result. Sizes already
     * within the limit, like 800x600 at 1280, are never enlarged, and a square equal to the limit
     * stays the same. At 4000x1 the exact height would be 0.25, yet 1 is expected, so a thin side
     * must not collapse to zero.
     */
    @Test fun tamanhoAlvoMantemProporcaoSemAumentar() {
        assertEquals(1000 to 750, ImageDownscaler.targetSize(4000, 3000, 1000))
        assertEquals(750 to 1000, ImageDownscaler.targetSize(3000, 4000, 1000))
        assertEquals(800 to 600, ImageDownscaler.targetSize(800, 600, 1280))
        assertEquals(1280 to 1280, ImageDownscaler.targetSize(1280, 1280, 1280))
        assertEquals(1000 to 1, ImageDownscaler.targetSize(4000, 1, 1000))
    }

    /**
     * The cases give the order of precedence. isTool false wins even when there is a catalog
     * match. A masterMatch gives the catalog text with brand and model. Candidates without a match
     * give the choose-one prompt. No candidates plus a modelGuess names the guess. A reply with a
     * model, or a bare isTool, gives the generic success text.
     */
    @Test fun textoDeStatusParaCadaRespostaDaIdentificacao() = runBlocking {
        val fluke = MasterCandidate("fluke-87v", "Fluke", "87V")
        // Each case builds a fresh view model, so no state carries over from one case to the next.
        // One byte is enough because the proxy ignores the arguments.
        suspend fun status(r: IdentifyPhotoResponse) = AddToolViewModel(api(r)).run { identificarPorFoto(byteArrayOf(1)); state.value }
        val casos = mapOf(
            IdentifyPhotoResponse(isTool = false, brand = "Fluke", masterMatch = MasterMatch("x", "Fluke", "87V")) to
                "Não reconheci uma ferramenta — tente fotografar a plaqueta de identificação.",
            IdentifyPhotoResponse(isTool = true, brand = "Fluke", masterMatch = MasterMatch("x", "Fluke", "87V"), candidates = listOf(fluke)) to
                "Identificada no catálogo: Fluke 87V",
            IdentifyPhotoResponse(isTool = true, brand = "Fluke", modelGuess = "FLU-1", candidates = listOf(fluke)) to
                "Marca identificada — será que é uma destas?",
            IdentifyPhotoResponse(isTool = true, brand = "Fluke", modelGuess = "FLU-1", candidates = emptyList()) to
                "Parece ser da FLU-1 — confira o modelo na plaqueta.",
            IdentifyPhotoResponse(isTool = true, brand = "Fluke", model = "87V", modelGuess = "FLU-1") to "Ferramenta identificada!",
            IdentifyPhotoResponse(isTool = true) to "Ferramenta identificada!",
        )
        casos.forEach { (resposta, texto) ->
            val estado = status(resposta)
            assertEquals(texto, estado.aiStatus)
            // The busy flag must be cleared once a reply has been handled, whatever its branch.
            assertEquals(false, estado.processandoFoto)
        }

        // The invoice path has its own rejection text, chosen when isInvoice is false.
        val nota = AddToolViewModel(api(InvoiceOcrResponse(isInvoice = false)))
        nota.lerNotaFiscal(byteArrayOf(1))
        assertEquals("Não reconheci uma nota fiscal — tente enquadrar a nota inteira.", nota.state.value.aiStatus)

        // A failed call leaves no status, only the error, and nothing to prefill.
        val semRede = AddToolViewModel(api(IOException("off")))
        // A null return tells the caller there is nothing to prefill.
        assertNull(semRede.identificarPorFoto(byteArrayOf(1)))
        // The IOException maps to the connection message in erro, while aiStatus is left as the
        // empty string.
        assertEquals("" to "Sem conexão com a internet. Tente de novo quando voltar.", semRede.state.value.run { aiStatus to erro })
    }
}
