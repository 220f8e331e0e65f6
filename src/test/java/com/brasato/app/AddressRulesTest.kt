/*
 * Covers the fiscal address confirmation: the helpers mesclarComCep and enderecoValido, and how
 * ConfirmAddressViewModel loads, sends and looks up a CEP. FakeApi scripts replies by method name.
 * A list answers successive calls in order, which the three sends in the retry test rely on, and
 * an exception reply is thrown. The view models are driven with runBlocking and checked through
 * state.value.
 */
package com.brasato.app

import com.brasato.app.data.api.ViaCepApi
import com.brasato.app.data.api.ViaCepResponse
import com.brasato.app.data.model.FiscalAddress
import com.brasato.app.data.model.FiscalAddressResponse
import com.brasato.app.data.model.FiscalAddressUpdateResponse
import com.brasato.app.ui.address.ConfirmAddressStage
import com.brasato.app.ui.address.ConfirmAddressViewModel
import com.brasato.app.ui.address.ResultadoEnvioEndereco
import com.brasato.app.ui.address.enderecoValido
import com.brasato.app.ui.address.mesclarComCep
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Rules of the fiscal address confirmation. */
class AddressRulesTest {
    /**
     * A complete, valid address with complemento and municipioIbge null. The other cases copy it
     * and change a single field.
     */
    private val completo = FiscalAddress("01310-100", "Av. Paulista", "1000", null, "Bela Vista", "São Paulo", null, "SP", "Brasil")
    /**
     * A lookup reply with no cep. Per the expected merge, its fields fill logradouro, bairro,
     * municipio, municipioIbge and uf.
     */
    private val viaCep = ViaCepResponse(null, "Rua Nova", "Centro", "Cidade", "1234567", "RJ")

    @Test fun mesclarComCepPreencheSoOsVazios() {
        // Only empty or blank fields are filled. "Minha rua" and "7" are kept, the blank bairro
        // takes "Centro", and municipio, IBGE code and uf come from the lookup. pais stays null
        // because the lookup carries none.
        val r = mesclarComCep(FiscalAddress(cep = "20040-020", logradouro = "Minha rua", bairro = "  ", numero = "7"), viaCep)
        assertEquals(FiscalAddress("20040-020", "Minha rua", "7", null, "Centro", "Cidade", "1234567", "RJ", null), r)
        // A complete address keeps every value it has, including a municipioIbge of "1" that
        // differs from the lookup's code.
        assertEquals(completo, mesclarComCep(completo.copy(municipioIbge = "1"), viaCep).copy(municipioIbge = null))
    }

    /**
     * Required fields are cep, logradouro, numero, bairro, municipio, a two-letter uf, and pais.
     * complemento and municipioIbge are optional. Blank strings count as missing, and one-letter
     * and three-letter uf values both fail. toString serves as the failure message, so a failing
     * case names the address that passed.
     */
    @Test fun enderecoValidoExigeObrigatoriosEUfDeDuasLetras() {
        assertTrue(enderecoValido(completo))
        assertTrue(enderecoValido(completo.copy(complemento = null, municipioIbge = null)))
        for (faltando in listOf(completo.copy(cep = " "), completo.copy(logradouro = null), completo.copy(numero = ""),
            completo.copy(bairro = null), completo.copy(municipio = null), completo.copy(uf = "S"), completo.copy(uf = "SPX"),
            completo.copy(pais = null))) assertFalse(faltando.toString(), enderecoValido(faltando))
    }

    /**
     * The first send with zero items applied returns PROCESSANDO and sets no error, so the screen
     * can retry. A retry (second argument true) that again applies zero returns ERRO with the
     * still-processing text and enviando false. The next retry, applying 2, reaches Concluido.
     */
    @Test fun aplicadosZeroPedeUmaRetentativaEDepoisAvisa() = runBlocking {
        val fake = FakeApi("updateFiscalAddress" to listOf(FiscalAddressUpdateResponse(true, 0), FiscalAddressUpdateResponse(true, 0), FiscalAddressUpdateResponse(true, 2)))
        val vm = ConfirmAddressViewModel(fake.api, semCep)
        assertEquals(ResultadoEnvioEndereco.PROCESSANDO, vm.enviar(completo))
        assertNull(vm.state.value.erro)
        assertEquals(ResultadoEnvioEndereco.ERRO, vm.enviar(completo, true))
        assertEquals("Ainda estamos processando seu resgate. Toque de novo em instantes.", vm.state.value.erro)
        assertFalse(vm.state.value.enviando)
        assertEquals(ResultadoEnvioEndereco.SUCESSO, vm.enviar(completo, true))
        assertEquals(ConfirmAddressStage.Concluido("Endereço confirmado."), vm.state.value.estagio)

        // When the reply's third field is set, zero applied still counts as success on the first
        // send, and the message says the store will review.
        val divergente = ConfirmAddressViewModel(FakeApi("updateFiscalAddress" to FiscalAddressUpdateResponse(true, 0, true)).api, semCep)
        assertEquals(ResultadoEnvioEndereco.SUCESSO, divergente.enviar(completo))
        assertTrue((divergente.state.value.estagio as ConfirmAddressStage.Concluido).mensagem.contains("A loja vai revisar"))

        // A network failure on send returns ERRO with the connection message.
        val semRede = ConfirmAddressViewModel(FakeApi("updateFiscalAddress" to IOException()).api, semCep)
        assertEquals(ResultadoEnvioEndereco.ERRO, semRede.enviar(completo))
        assertEquals("Sem conexão com a internet.", semRede.state.value.erro)
    }

    /**
     * A stored address opens Confirmar, and irParaCorrecao moves to Formulario with the flag
     * false. An empty reply opens Formulario with only pais prefilled and the flag true. A load
     * failure stays in Carregando and sets erro.
     */
    @Test fun carregarEscolheOEstagioOuMostraOErro() = runBlocking {
        val comEndereco = ConfirmAddressViewModel(FakeApi("getFiscalAddress" to FiscalAddressResponse(completo)).api, semCep)
        comEndereco.carregar()
        assertEquals(ConfirmAddressStage.Confirmar(completo), comEndereco.state.value.estagio)
        comEndereco.irParaCorrecao(completo)
        assertEquals(ConfirmAddressStage.Formulario(completo, false), comEndereco.state.value.estagio)

        val vazio = ConfirmAddressViewModel(FakeApi("getFiscalAddress" to FiscalAddressResponse()).api, semCep)
        vazio.carregar()
        assertEquals(ConfirmAddressStage.Formulario(FiscalAddress(pais = "Brasil"), true), vazio.state.value.estagio)

        val falha = ConfirmAddressViewModel(FakeApi("getFiscalAddress" to IOException()).api, semCep)
        falha.carregar()
        assertEquals(ConfirmAddressStage.Carregando, falha.state.value.estagio)
        assertEquals("Sem conexão com a internet.", falha.state.value.erro)
    }

    /**
     * The hyphen is stripped, and the lookup is called only with exactly eight digits, so the
     * seven-digit "2004-002" never reaches it. Asking again for the CEP just fetched returns null
     * and is not looked up again. A lookup reply with erro true also yields null.
     */
    @Test fun buscarCepSoComOitoDigitosEIgnoraCepInexistente() = runBlocking {
        val pedidos = mutableListOf<String>()
        val cep = object : ViaCepApi {
            override suspend fun buscar(cep: String) = (if (cep == "99999999") ViaCepResponse(erro = true) else viaCep).also { pedidos += cep }
        }
        val vm = ConfirmAddressViewModel(FakeApi().api, cep)
        assertNull(vm.buscarCep("2004-002"))
        assertEquals(viaCep, vm.buscarCep("20040-020"))
        assertNull(vm.buscarCep("20040020"))
        assertNull(vm.buscarCep("99999-999"))
        assertEquals(listOf("20040020", "99999999"), pedidos)
        // The searching flag is cleared after every lookup path.
        assertFalse(vm.state.value.buscandoCep)
    }

    /**
     * error throws IllegalStateException, so any CEP lookup in a test that passes this object
     * fails that test.
     */
    private val semCep = object : ViaCepApi {
        override suspend fun buscar(cep: String): ViaCepResponse = error("sem CEP neste teste")
    }
}
