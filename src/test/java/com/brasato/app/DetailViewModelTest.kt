/*
 * Exercises DetailViewModel without a network: vm() wraps AlltimeApi in a java.lang.reflect.Proxy
 * whose handler looks the called method's name up in a map of lambdas. The handler records the
 * name and request body in chamadas, then returns or throws whatever the lambda gives. Each test
 * drives one model method, then checks both the resulting state and which API calls were made. A
 * call with no lambda fails with "chamada inesperada", so each map also lists the calls that path
 * may make. chamadas is shared by every model built in the same test, so checks read its last
 * entries or clear it first.
 */
package com.brasato.app

import com.brasato.app.data.api.AddToolRequest
import com.brasato.app.data.api.AlltimeApi
import com.brasato.app.data.api.UpdateToolRequest
import com.brasato.app.data.model.InvoiceMeta
import com.brasato.app.data.model.InvoiceOtherItem
import com.brasato.app.data.model.PlatePhotoUploadResponse
import com.brasato.app.data.model.StoredInvoiceOcrResponse
import com.brasato.app.data.model.UserTool
import com.brasato.app.ui.detail.DetailViewModel
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** DetailViewModel's branches and error paths, against a fake API that answers per method name. */
class DetailViewModelTest {
    private val ferramenta = UserTool(id = "t-1", origem = "propria", descricao = "Furadeira", status = "ativa")
    /**
     * Filled by the proxy handler of every vm() built in this test; JUnit creates a new test
     * instance per method, so it starts empty in each test.
     */
    private val chamadas = mutableListOf<Pair<String, Any?>>()

    /** Each suspend call of the API returns (or throws) what [respostas] gives for its name. */
    private fun vm(vararg respostas: Pair<String, (Any?) -> Any?>): DetailViewModel {
        // A name given twice keeps its last lambda.
        val mapa = respostas.toMap()
        // A suspend method reaches the handler with its Continuation as the last argument, so
        // args.size - 2 picks the last declared parameter, the request body, and getOrNull gives
        // null for a call with nothing but the continuation. Returning a value here completes the
        // call without suspending, and an unchecked exception thrown by a lambda reaches the model
        // as the call's failure.
        val api = Proxy.newProxyInstance(AlltimeApi::class.java.classLoader, arrayOf(AlltimeApi::class.java)) { _, m, args ->
            val corpo = args?.getOrNull(args.size - 2)
            // Recorded before the lambda runs, so a call that then throws still appears.
            chamadas += m.name to corpo
            (mapa[m.name] ?: error("chamada inesperada: ${m.name}"))(corpo)
        } as AlltimeApi
        return DetailViewModel(api, "t-1", ferramenta)
    }

    @Test fun leituraDaPlaquetaEscolheAMensagemERecarregaSoQuandoAplicou() = runBlocking {
        val casos = listOf(
            PlatePhotoUploadResponse(true, "SN1", true) to "Número de série lido da plaqueta: SN1",
            PlatePhotoUploadResponse(true, "SN1", false) to "Plaqueta lida (S/N SN1) — o número já cadastrado foi mantido.",
            PlatePhotoUploadResponse(true, "SN1", null) to "Plaqueta lida (S/N SN1) — o número já cadastrado foi mantido.",
            PlatePhotoUploadResponse(true) to "Foto guardada. Não consegui ler um número de série nesta foto.",
        )
        // Covers serialAplicado true, false, null and absent: only true gets the applied-serial
        // message, false and null share the kept-number message, and a reply without a serial gets
        // the photo-only message.
        for ((resposta, mensagem) in casos) {
            // Cleared per case so the toolDetail check below sees only this case's calls.
            chamadas.clear()
            val vm = vm("uploadPlatePhoto" to { resposta }, "toolDetail" to { ferramenta.copy(serial = "SN1") })
            vm.enviarFotoPlaqueta(byteArrayOf(1, 2, 3))
            assertEquals(mensagem, vm.state.value.statusLeituraPlaqueta)
            assertTrue(vm.state.value.efetivoTemFotoPlaqueta)
            // A reload through toolDetail must happen exactly when serialAplicado is true; null
            // counts as not applied, because null == true is false.
            assertEquals(resposta.serialAplicado == true, chamadas.any { it.first == "toolDetail" })
        }
    }

    @Test fun notaIlegivelMostraErroSemSugestoes() = runBlocking {
        val vm = vm("ocrStoredInvoicePhoto" to { StoredInvoiceOcrResponse(applied = false) })
        vm.lerNotaGuardada()
        assertEquals("Não consegui ler os dados dessa nota — tente uma foto mais nítida.", vm.state.value.erro)
        assertTrue(vm.state.value.sugestoesNota.isEmpty())
        assertFalse(vm.state.value.lendoNotaGuardada)
        assertEquals(listOf("ocrStoredInvoicePhoto"), chamadas.map { it.first })  // no valuation reload
    }

    @Test fun sugestaoDaNotaLevaDadosDaNotaEFalhaFechaOPainel() = runBlocking {
        val item = InvoiceOtherItem("Trena a Laser", "Bosch", null, "1150.00")
        // Read by the addTool lambda at each call, so flipping it later turns the same model's
        // next addTool into a failure.
        var falhar = false
        // valuation always throws, so if the model asks for it after the read, that failure must
        // not block adding a suggestion.
        val vm = vm(
            "ocrStoredInvoicePhoto" to { StoredInvoiceOcrResponse(true, ferramenta, listOf(item), InvoiceMeta(null, "2026-01-05", "Loja X")) },
            "valuation" to { throw IllegalStateException() },
            "addTool" to { if (falhar) throw IllegalStateException() else ferramenta },
        )
        vm.lerNotaGuardada()
        assertTrue(vm.adicionarSugestao(item))
        // The AddToolRequest the model built is the body recorded with the last addTool call.
        val pedido = chamadas.last { it.first == "addTool" }.second as AddToolRequest
        // no currency on the invoice: the price stays out; the model falls back to the description
        assertEquals(AddToolRequest(brand = "Bosch", model = "Trena a Laser", descricao = "Trena a Laser", dataCompra = "2026-01-05",
            notas = "Comprada em: Loja X", invoiceFromToolId = "t-1"), pedido)
        // Added suggestions are tracked by item id.
        assertEquals(setOf(item.itemId), vm.state.value.sugestoesAdicionadas)

        falhar = true
        // A failed add returns false and closes the panel: suggestions and invoice meta are
        // cleared and the generic error is set.
        assertFalse(vm.adicionarSugestao(item))
        assertTrue(vm.state.value.sugestoesNota.isEmpty())
        assertNull(vm.state.value.metaNota)
        assertEquals("Não foi possível completar a operação. Tente de novo.", vm.state.value.erro)
    }

    @Test fun edicoesAparamEDataEmBrancoNaoApaga() = runBlocking {
        val vm = vm("updateTool" to { ferramenta })
        // Values are trimmed, and the blank second argument puts no field in the request, so
        // saving leaves that value as it was.
        assertTrue(vm.editarCalibracao(" 2.1 ", "", " 2027-01-10 "))
        assertEquals(UpdateToolRequest(firmwareVersion = "2.1", proximaCalibracao = "2027-01-10"), chamadas.last().second)
        assertTrue(vm.editarSerial(" MK-1 "))
        assertEquals(UpdateToolRequest(serial = "MK-1"), chamadas.last().second)
        // a failed save keeps the tool, ends the saving state and reports the error
        val falha = vm("updateTool" to { throw IllegalStateException() })
        assertFalse(falha.editarNotas("x"))
        assertEquals(ferramenta, falha.state.value.tool)
        assertEquals("Não foi possível completar a operação. Tente de novo.", falha.state.value.erro)
        assertFalse(falha.state.value.salvandoEdicao)
    }
}
