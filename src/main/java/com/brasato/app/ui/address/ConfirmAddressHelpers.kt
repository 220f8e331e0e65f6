package com.brasato.app.ui.address

import com.brasato.app.data.api.ViaCepResponse
import com.brasato.app.data.model.FiscalAddress
import java.io.IOException

/** Copy de falha de rede/servidor do fluxo de endereço. */
internal fun mensagemDeFalhaEndereco(e: Exception): String =
    if (e is IOException) {
        "Sem conexão com a internet."
    } else {
        "Não foi possível salvar o endereço. Tente de novo."
    }

/** Copy de falha ao carregar o endereço fiscal. */
internal fun mensagemDeFalhaCarregamento(e: Exception): String =
    if (e is IOException) "Sem conexão com a internet." else "Não foi possível carregar seu endereço. Tente de novo."

/**
 * Une um endereço digitado pelo cliente com a resposta da ViaCEP. Campos que o cliente já
 * preencheu são mantidos; só os vazios recebem o valor da ViaCEP.
 */
fun mesclarComCep(atual: FiscalAddress, encontrado: ViaCepResponse): FiscalAddress {
    // Blank counts as empty, so bairro "  " with ViaCEP "Centro" becomes "Centro". If both are
    // null the field stays null. The CEP itself is never overwritten.
    fun orSeVazio(atual: String?, novo: String?): String? = atual?.takeIf { it.isNotBlank() } ?: novo
    return atual.copy(
        logradouro = orSeVazio(atual.logradouro, encontrado.logradouro),
        bairro = orSeVazio(atual.bairro, encontrado.bairro),
        municipio = orSeVazio(atual.municipio, encontrado.localidade),
        municipioIbge = orSeVazio(atual.municipioIbge, encontrado.ibge),
        uf = orSeVazio(atual.uf, encontrado.uf),
    )
}

/**
 * O endereço tem todos os campos obrigatórios preenchidos, com UF de 2 letras?
 */
fun enderecoValido(endereco: FiscalAddress): Boolean =
    !endereco.cep.isNullOrBlank() &&
        !endereco.logradouro.isNullOrBlank() &&
        !endereco.numero.isNullOrBlank() &&
        !endereco.bairro.isNullOrBlank() &&
        !endereco.municipio.isNullOrBlank() &&
        endereco.uf?.length == 2 &&
        !endereco.pais.isNullOrBlank()

/** Endereço em poucas linhas: logradouro+número, bairro - cidade/UF, CEP e país (se não for Brasil). */
fun FiscalAddress.formatado(): String {
    val linhas = mutableListOf<String>()
    val rua = buildString {
        append(logradouro.orEmpty())
        // Without a street the number starts the line, so logradouro null and numero "10" give
        // "10".
        if (!numero.isNullOrEmpty()) append(if (isEmpty()) numero else ", $numero")
        if (!complemento.isNullOrEmpty()) append(" - $complemento")
    }
    if (rua.isNotEmpty()) linhas.add(rua)
    val cidade = buildString {
        append(bairro.orEmpty())
        if (!municipio.isNullOrEmpty()) append(if (isEmpty()) municipio else " - $municipio")
        // UF is appended even if bairro and municipio are empty, giving "/SP".
        if (!uf.isNullOrEmpty()) append("/$uf")
    }
    if (cidade.isNotEmpty()) linhas.add(cidade)
    if (!cep.isNullOrEmpty()) linhas.add("CEP $cep")
    // The comparison ignores case, so "BRASIL" is omitted too.
    if (!pais.isNullOrEmpty() && pais.lowercase() != "brasil") linhas.add(pais)

    // Never returns an empty string, since all fields empty gives the fallback text.
    return if (linhas.isEmpty()) "Endereço sem detalhes." else linhas.joinToString("\n")
}
