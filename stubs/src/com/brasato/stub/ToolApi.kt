package com.brasato.stub

import com.brasato.app.data.api.AddToolRequest
import com.brasato.app.data.api.FiscalAddressUpdateRequest
import com.brasato.app.data.api.UpdateToolIdentityRequest
import com.brasato.app.data.api.UpdateToolPurchaseRequest
import com.brasato.app.data.api.UpdateToolRequest
import com.brasato.app.data.api.WarrantyDescricaoRequest
import com.brasato.app.data.api.WarrantyTextoRequest
import com.brasato.app.data.model.FiscalAddress
import com.brasato.app.data.model.FiscalAddressResponse
import com.brasato.app.data.model.FiscalAddressUpdateResponse
import com.brasato.app.data.model.PortfolioItem
import com.brasato.app.data.model.PortfolioValueResponse
import com.brasato.app.data.model.PriceSource
import com.brasato.app.data.model.ToolQuestionsResponse
import com.brasato.app.data.model.ToolsResponse
import com.brasato.app.data.model.ValuationResponse
import com.brasato.app.data.model.WarrantyMessage
import com.brasato.app.data.model.WarrantyMessagesResponse
import com.brasato.app.data.model.WarrantyRequest
import com.brasato.app.data.model.WarrantyRequestsResponse
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.min
import kotlin.math.roundToLong

typealias H = ToolApi.(Req) -> Reply

fun String?.clean(): String? = this?.trim()?.ifEmpty { null }

fun dateOrNull(s: String?): String? =
    s.clean()?.let { runCatching { LocalDate.parse(it).toString() }.getOrElse { fail(400, "Data inválida: $s") } }

fun price(s: String?): String? = s.clean()?.replace(',', '.')?.let {
    it.toBigDecimalOrNull()?.setScale(2, RoundingMode.HALF_UP)?.toPlainString() ?: fail(400, "Preço inválido: $s")
}

fun round(v: Double, places: Int): Double {
    val f = Math.pow(10.0, places.toDouble()); return (v * f).roundToLong() / f
}

fun noContent() = Reply(204, null, ByteArray(0))

/** Tool, warranty and fiscal-address routes (all need a valid access token). */
class ToolApi(val st: State) {
    fun tool(r: Req): Tool = st.tools[r.args[0]]?.takeIf { it.userId == r.acc.id } ?: fail(404)
    fun ut(t: Tool, code: Int = 200) = reply(st.userTool(t), code)

    fun addTool(r: Req): Reply {
        val b = r.json<AddToolRequest>()
        if (b.brand.isBlank() || b.model.isBlank()) fail(400, "Marca e modelo são obrigatórios.")
        val t = Tool(st.nextId("t"), r.acc.id, "propria", null)
        st.setIdentity(t, b.brand, b.model, b.descricao)
        t.serial = b.serial.clean(); t.notas = b.notas.clean()
        t.dataCompra = dateOrNull(b.dataCompra); t.precoUnit = price(b.precoUnit); t.moeda = b.moeda.clean()?.uppercase()
        b.invoiceFromToolId?.let { st.tools[it] }?.takeIf { it.userId == r.acc.id }?.let { src ->
            if (t.dataCompra == null) t.dataCompra = src.dataCompra
            if (t.moeda == null) t.moeda = src.moeda
            t.lojaCompra = src.lojaCompra
        }
        if (t.precoUnit != null && t.moeda == null) t.moeda = "BRL"
        st.tools[t.id] = t
        return ut(t, 201)
    }

    fun valuation(t: Tool): ValuationResponse {
        val date = t.dataCompra?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
        val age = date?.let { round(ChronoUnit.DAYS.between(it, st.today).coerceAtLeast(0) / 365.25, 2) }
        val dep = round(min(0.10 * (age ?: 0.0), 0.6), 4)
        val cur = t.moeda?.uppercase() ?: "BRL"
        val rate = st.fx[cur]
        val p = t.precoUnit?.toDoubleOrNull()
        val avg = t.cat?.avgNewPriceBrl
        val loja = t.lojaCompra ?: t.purchase?.seed?.loja
        return when {
            p != null && rate != null -> round(p * rate, 2).let { base ->
                ValuationResponse(estimatedValueBrl = round(base * (1 - dep), 2), baseSource = "purchase_price",
                    baseValueBrl = base, avgNewPriceBrl = avg, ageYears = age, depreciationApplied = dep, currency = cur,
                    fxRateUsed = rate.takeIf { cur != "BRL" }, lojaCompra = loja)
            }
            avg != null -> ValuationResponse(estimatedValueBrl = round(avg * (1 - dep), 2), baseSource = "market_avg",
                baseValueBrl = avg, avgNewPriceBrl = avg, ageYears = age, depreciationApplied = dep, currency = "BRL",
                priceSource = PriceSource(avg, t.cat?.priceSampleSize, st.instant("today-1d"), "mercado_livre"), lojaCompra = loja)
            else -> ValuationResponse(lojaCompra = loja)
        }
    }

    fun portfolio(r: Req): PortfolioValueResponse {
        val ts = st.toolsOf(r.acc)
        val items = ts.map { t -> valuation(t).let { PortfolioItem(t.id, it.estimatedValueBrl, it.currency ?: t.moeda) } }
        val vals = items.mapNotNull { it.priceBrl }
        val unconverted = ts.count { it.precoUnit != null && it.moeda != null && it.moeda!!.uppercase() !in st.fx }
        return PortfolioValueResponse(if (vals.isEmpty()) null else round(vals.sum(), 2), items, unconverted)
    }

    fun upload(r: Req): ByteArray =
        multipartFile(r.ex.requestHeaders.getFirst("Content-Type"), r.body) ?: fail(400, "Parte 'file' ausente.")

    fun jpeg(b: ByteArray?) = Reply(200, "image/jpeg", b ?: fail(404))

    fun invoiceXml(t: Tool): String {
        val p = t.purchase ?: fail(404)
        val s = p.seed
        val buyer = st.accounts[t.userId]
        val docTag = if (s.documento.length == 14) "CNPJ" else "CPF"
        var total = BigDecimal.ZERO
        val det = s.itens.mapIndexed { i, it ->
            val c = st.catalogue.first { e -> e.id == it.catalogueId }
            val serial = st.tools["${s.id}-${i + 1}"]?.serial ?: it.serial
            total += BigDecimal(it.precoUnit)
            """  <det nItem="${i + 1}"><prod><cProd>${x(c.id)}</cProd><xProd>${x(c.nome)}</xProd><qCom>1</qCom>""" +
                """<vUnCom>${it.precoUnit}</vUnCom><vProd>${it.precoUnit}</vProd></prod>""" +
                (serial?.let { sn -> "<infAdProd>S/N ${x(sn)}</infAdProd>" } ?: "") + "</det>"
        }
        val e = s.endereco
        // This builds a reduced NF-e. A real nfeProc has a 44-digit access key in the infNFe Id,
        // an emitter CNPJ or CPF, an XML signature and a protNFe authorization block. None of
        // those appear here. The Id is built from the purchase id and claim code instead, and
        // dhEmi is always 10:00 at offset -03:00.
        return """<?xml version="1.0" encoding="UTF-8"?>
<nfeProc xmlns="http://www.portalfiscal.inf.br/nfe" versao="4.00"><NFe><infNFe Id="NFe${s.id.uppercase()}${s.codigo.filter(Char::isLetterOrDigit)}" versao="4.00">
  <ide><natOp>VENDA</natOp><nNF>${s.id.filter(Char::isDigit)}</nNF><dhEmi>${p.date}T10:00:00-03:00</dhEmi><cMunFG>${x(e.municipioIbge)}</cMunFG></ide>
  <emit><xNome>${x(s.loja)}</xNome></emit>
  <dest><$docTag>${s.documento}</$docTag><xNome>${x(buyer?.nome)}</xNome><email>${x(buyer?.email)}</email>
    <enderDest><xLgr>${x(e.logradouro)}</xLgr><nro>${x(e.numero)}</nro><xBairro>${x(e.bairro)}</xBairro><xMun>${x(e.municipio)}</xMun><UF>${x(e.uf)}</UF><CEP>${e.cep.orEmpty().filter(Char::isDigit)}</CEP></enderDest></dest>
${det.joinToString("\n")}
  <total><ICMSTot><vProd>${total.setScale(2)}</vProd><vNF>${total.setScale(2)}</vNF></ICMSTot></total>
  <infAdic><infCpl>Código de resgate ${x(s.codigo)}</infCpl></infAdic>
</infNFe></NFe></nfeProc>
"""
    }

    private fun x(s: String?) = s.orEmpty().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    fun warranty(r: Req): Warranty = st.warranties[r.args[0]]?.takeIf { it.userId == r.acc.id } ?: fail(404)
    fun wr(w: Warranty) = WarrantyRequest(w.id, w.protocolo, w.toolId, w.descricao, w.status, w.createdAt, w.updatedAt)

    fun openWarranty(r: Req): Reply {
        val t = tool(r)
        val d = r.json<WarrantyDescricaoRequest>().descricao.trim()
        if (t.origem != "compra_loja") fail(400, "Garantia só pode ser acionada para compras da loja.")
        if (d.isEmpty()) fail(400, "Descreva o problema.")
        val now = nowIso(); val y = st.today.year
        val n = st.warranties.values.count { it.protocolo.startsWith("GAR-$y-") } + 1
        val w = Warranty(st.nextId("w"), "GAR-$y-%04d".format(n), r.acc.id, t.id, d, "aberta", now, now)
        // A descrição é o primeiro balão do app (request.descricao); não vira mensagem também.
        st.warranties[w.id] = w
        return reply(wr(w), 201)
    }

    fun postMessage(r: Req): Reply {
        val w = warranty(r)
        val texto = r.json<WarrantyTextoRequest>().texto.trim()
        if (texto.isEmpty()) fail(400, "Mensagem vazia.")
        val now = nowIso()
        val storeReplied = w.messages.any { it.autor == "loja" }
        val m = WarrantyMessage(st.nextId("m"), "cliente", texto, now)
        w.messages += m
        if (storeReplied && w.status == "aberta") w.status = "em_atendimento"
        if (!storeReplied) w.messages += WarrantyMessage(st.nextId("m"), "loja",
            "Recebemos sua mensagem (protocolo ${w.protocolo}). A equipe da loja responde em até 1 dia útil.", now)
        w.updatedAt = now
        return reply(m, 201)
    }

    fun fiscalGet(a: Account): FiscalAddressResponse = when {
        a.address != null -> FiscalAddressResponse(a.address, "usuario", a.addressAt)
        else -> st.linked(a).firstOrNull()?.let { FiscalAddressResponse(it.seed.endereco, "compra") } ?: FiscalAddressResponse()
    }

    fun fiscalPost(r: Req): FiscalAddressUpdateResponse {
        val e = r.json<FiscalAddressUpdateRequest>().endereco
        val a = r.acc
        val p = st.linked(a).firstOrNull()
        val div = p?.let { differs(it.seed.endereco, e) }
        a.address = e; a.addressAt = nowIso(); a.divergencia = div
        val aplicados = if (p == null) 0 else st.toolsOf(a).count { it.purchase != null }
        return FiscalAddressUpdateResponse(true, aplicados, div)
    }

    private fun differs(a: FiscalAddress, b: FiscalAddress): Boolean {
        fun n(s: String?) = s?.trim()?.lowercase().orEmpty()
        return a.cep.orEmpty().filter(Char::isDigit) != b.cep.orEmpty().filter(Char::isDigit) ||
            listOf(a.logradouro to b.logradouro, a.numero to b.numero, a.municipio to b.municipio, a.uf to b.uf)
                .any { (x, y) -> n(x) != n(y) }
    }

    companion object {
        private fun route(m: String, p: String, h: H) = Triple(m, p, h)

        val routes: List<Triple<String, String, H>> = listOf(
            route("GET", "tools") { r -> reply(ToolsResponse(st.toolsOf(r.acc).map(st::userTool), nowIso())) },
            route("POST", "tools") { addTool(it) },
            route("GET", "tools/portfolio-value") { reply(portfolio(it)) },
            route("POST", "tools/ocr-invoice") { reply(ocrInvoice(image(it))) },
            route("POST", "tools/identify-photo") { reply(identify(image(it))) },
            route("GET", "tools/*") { ut(tool(it)) },
            route("PATCH", "tools/*") { r ->
                val b = r.json<UpdateToolRequest>(); val t = tool(r)
                b.serial?.let { t.serial = it.clean() }
                b.notas?.let { t.notas = it.ifBlank { null } }
                b.firmwareVersion?.let { t.firmwareVersion = it.clean() }
                b.ultimaCalibracao?.let { t.ultimaCalibracao = dateOrNull(it) }
                b.proximaCalibracao?.let { t.proximaCalibracao = dateOrNull(it) }
                ut(t)
            },
            route("PATCH", "tools/*/identity") { r ->
                val b = r.json<UpdateToolIdentityRequest>(); val t = tool(r)
                if (t.origem != "propria") fail(403, "Só ferramentas próprias podem mudar de marca/modelo.")
                if (b.brand.isBlank() || b.model.isBlank()) fail(400, "Marca e modelo são obrigatórios.")
                st.setIdentity(t, b.brand, b.model, b.descricao)
                ut(t)
            },
            route("PATCH", "tools/*/purchase") { r ->
                val b = r.json<UpdateToolPurchaseRequest>(); val t = tool(r)
                t.dataCompra = dateOrNull(b.dataCompra); t.precoUnit = price(b.precoUnit)
                t.moeda = b.moeda.clean()?.uppercase() ?: if (t.precoUnit != null) "BRL" else null
                t.lojaCompra = b.lojaCompra.clean()
                ut(t)
            },
            route("GET", "tools/*/valuation") { reply(valuation(tool(it))) },
            route("POST", "tools/*/invoice-photo") { r -> tool(r).invoicePhoto = upload(r); okReply() },
            route("GET", "tools/*/invoice-photo") { jpeg(tool(it).invoicePhoto) },
            route("DELETE", "tools/*/invoice-photo") { tool(it).invoicePhoto = null; noContent() },
            route("POST", "tools/*/invoice-photo/ocr") { reply(storedInvoiceOcr(tool(it))) },
            route("POST", "tools/*/plate-photo") { r -> val t = tool(r); t.platePhoto = upload(r); reply(readPlate(t)) },
            route("GET", "tools/*/plate-photo") { jpeg(tool(it).platePhoto) },
            route("DELETE", "tools/*/plate-photo") { tool(it).platePhoto = null; noContent() },
            route("GET", "tools/*/invoice") { Reply(200, "text/xml; charset=utf-8", invoiceXml(tool(it)).toByteArray()) },
            route("GET", "tools/*/questions") { reply(ToolQuestionsResponse(tool(it).questions.toList())) },
            route("POST", "tools/*/ask") { reply(ask(tool(it), it)) },
            route("POST", "tools/*/warranty-requests") { openWarranty(it) },
            route("GET", "warranty-requests") { r -> reply(WarrantyRequestsResponse(st.warranties.values.filter { it.userId == r.acc.id }.map(::wr))) },
            route("GET", "warranty-requests/*/messages") { reply(WarrantyMessagesResponse(warranty(it).messages.toList())) },
            route("POST", "warranty-requests/*/messages") { postMessage(it) },
            route("GET", "me/fiscal-address") { reply(fiscalGet(it.acc)) },
            route("POST", "me/fiscal-address") { reply(fiscalPost(it)) },
        )
    }
}

/** The bytes of the multipart part named [name]; the boundary comes from the Content-Type header. */
fun multipartFile(contentType: String?, body: ByteArray, name: String = "file"): ByteArray? {
    val boundary = contentType?.substringAfter("boundary=", "")?.substringBefore(';')?.trim()?.trim('"')
    if (boundary.isNullOrEmpty()) return null
    val delim = "\r\n--$boundary".toByteArray(Charsets.ISO_8859_1)
    val data = "\r\n".toByteArray() + body
    var pos = indexOf(data, delim, 0)
    while (pos >= 0) {
        val start = pos + delim.size
        if (start + 1 < data.size && data[start] == '-'.code.toByte() && data[start + 1] == '-'.code.toByte()) return null
        val hdrEnd = indexOf(data, "\r\n\r\n".toByteArray(), start).takeIf { it >= 0 } ?: return null
        val next = indexOf(data, delim, hdrEnd + 4).takeIf { it >= 0 } ?: return null
        val headers = String(data, start, hdrEnd - start, Charsets.ISO_8859_1)
        if (Regex("name=\"?${Regex.escape(name)}\"?(;|\\s|$)").containsMatchIn(headers)) return data.copyOfRange(hdrEnd + 4, next)
        pos = next
    }
    return null
}

private fun indexOf(a: ByteArray, b: ByteArray, from: Int): Int {
    outer@ for (i in from..a.size - b.size) {
        for (j in b.indices) if (a[i + j] != b[j]) continue@outer
        return i
    }
    return -1
}
