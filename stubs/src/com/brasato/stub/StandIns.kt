// PLAIN STAND-INS for the recognition services of the real backend (photo identification, invoice
// OCR, plate reading, the tool assistant). Those can't be rebuilt here; these only derive deterministic
// answers from the image bytes and the catalogue so that every branch of the app can be reached.
//
// Image key (identify-photo and ocr-invoice): the JPEG's pixel width + height read from its SOF0/SOF2
// marker (0xFFC0/0xFFC2); when there is none, key = CRC32 of the bytes.
//   identify-photo: kind = key % 5 -> 0 not a tool; 1 catalogue match with serial; 2 brand known, model
//     unknown (candidates of that brand); 3 model guess without catalogue match; 4 catalogue match
//     without serial. Catalogue entry = catalogue[(key / 5) % size] (order of catalogue.json).
//   ocr-invoice: key % 4 == 0 -> not an invoice; 1 -> with serial; 2, 3 -> without serial.
//     Catalogue entry = catalogue[(key / 4) % size].
// Stored invoice photo OCR: h = CRC32 of the stored photo; h % 4 == 0 -> unreadable (applied false).
// Plate photo: fewer than 64 bytes -> unreadable; else serial "SN" + CRC32 as 8 uppercase hex digits.
package com.brasato.stub

import com.brasato.app.data.api.AskRequest
import com.brasato.app.data.model.AskToolResponse
import com.brasato.app.data.model.IdentifyPhotoResponse
import com.brasato.app.data.model.ImageBase64Request
import com.brasato.app.data.model.InvoiceMeta
import com.brasato.app.data.model.InvoiceOcrResponse
import com.brasato.app.data.model.InvoiceOtherItem
import com.brasato.app.data.model.MasterCandidate
import com.brasato.app.data.model.MasterMatch
import com.brasato.app.data.model.PlatePhotoUploadResponse
import com.brasato.app.data.model.StoredInvoiceOcrResponse
import com.brasato.app.data.model.ToolQuestion
import com.brasato.app.data.model.displayString
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.Locale

fun imageKey(b: ByteArray): Long {
    fun u(i: Int) = b[i].toInt() and 0xFF
    var i = 2
    if (b.size > 4 && u(0) == 0xFF && u(1) == 0xD8) while (i + 8 < b.size && u(i) == 0xFF) {
        val m = u(i + 1)
        if (m == 0xFF) { i++; continue }
        if (m == 0xD8 || m == 0x01 || m in 0xD0..0xD7) { i += 2; continue }
        if (m == 0xC0 || m == 0xC2) return ((u(i + 5) shl 8) + u(i + 6) + (u(i + 7) shl 8) + u(i + 8)).toLong()
        if (m == 0xDA || m == 0xD9) break
        i += 2 + ((u(i + 2) shl 8) + u(i + 3))
    }
    return crc(b)
}

fun serialOf(b: ByteArray) = "SN%08X".format(crc(b))

private fun money(v: Double) = String.format(Locale.ROOT, "%.2f", v)

fun ToolApi.image(r: Req): ByteArray {
    val s = r.json<ImageBase64Request>().imageBase64.substringAfter("base64,")
    return runCatching { Base64.getMimeDecoder().decode(s) }.getOrNull()?.takeIf { it.isNotEmpty() } ?: fail(400, "Imagem inválida.")
}

fun ToolApi.identify(img: ByteArray): IdentifyPhotoResponse {
    val key = imageKey(img)
    val c = st.catalogue[((key / 5) % st.catalogue.size).toInt()]
    return when ((key % 5).toInt()) {
        0 -> IdentifyPhotoResponse(isTool = false, confidence = 0.12)
        2 -> IdentifyPhotoResponse(
            isTool = true, brand = c.brand, category = c.category, confidence = 0.61,
            candidates = st.catalogue.filter { it.brand == c.brand }.map { MasterCandidate(it.id, it.brand, it.model, it.productName, it.imageUrl) },
        )
        3 -> IdentifyPhotoResponse(
            isTool = true, brand = c.brand, modelGuess = "${c.brand.take(3).uppercase()}-${100 + key % 900}",
            category = c.category, confidence = 0.48, candidates = emptyList(),
        )
        else -> IdentifyPhotoResponse(
            isTool = true, brand = c.brand, model = c.model, serial = if (key % 5 == 1L) serialOf(img) else null,
            category = c.category, confidence = 0.93, masterMatch = MasterMatch(c.id, c.brand, c.model),
        )
    }
}

fun ToolApi.ocrInvoice(img: ByteArray): InvoiceOcrResponse {
    val key = imageKey(img)
    if (key % 4 == 0L) return InvoiceOcrResponse(isInvoice = false, confidence = 0.2)
    val c = st.catalogue[((key / 4) % st.catalogue.size).toInt()]
    return InvoiceOcrResponse(
        isInvoice = true, brand = c.brand, model = c.model, serial = if (key % 4 == 1L) serialOf(img) else null,
        purchaseDate = st.today.minusDays(10 + key % 700).toString(), price = money((c.avgNewPriceBrl ?: 899.9) * 0.95),
        productDescription = c.nome, confidence = 0.87,
    )
}

fun ToolApi.storedInvoiceOcr(t: Tool): StoredInvoiceOcrResponse {
    val img = t.invoicePhoto ?: fail(400, "Nenhuma foto de nota guardada.")
    val h = crc(img)
    if (h % 4 == 0L) return StoredInvoiceOcrResponse(applied = false)
    val size = st.catalogue.size
    if (t.dataCompra == null) t.dataCompra = st.today.minusDays(30 + h % 600).toString()
    if (t.precoUnit == null) t.precoUnit = money((t.cat ?: st.catalogue[(h % size).toInt()]).avgNewPriceBrl ?: 1000.0)
    if (t.moeda == null) t.moeda = "BRL"
    if (t.lojaCompra == null) t.lojaCompra = "Loja Alltime"
    val others = (0 until size).map { st.catalogue[((h / 7 + it) % size).toInt()] }
        .filter { it.id != t.cat?.id }.distinctBy { it.nome + it.model }.take(1 + (h % 2).toInt())
    return StoredInvoiceOcrResponse(
        applied = true, tool = st.userTool(t),
        otherItems = others.map { InvoiceOtherItem(it.nome, it.brand, it.model, money(it.avgNewPriceBrl ?: 500.0)) },
        invoiceMeta = InvoiceMeta("BRL", t.dataCompra, "Loja Alltime"),
    )
}

fun ToolApi.readPlate(t: Tool): PlatePhotoUploadResponse {
    val img = t.platePhoto ?: return PlatePhotoUploadResponse(ok = true)
    if (img.size < 64) return PlatePhotoUploadResponse(ok = true)
    val sn = serialOf(img)
    return when (t.serial) {
        null -> { t.serial = sn; PlatePhotoUploadResponse(true, sn, true) }
        sn -> PlatePhotoUploadResponse(true, sn, true)
        else -> PlatePhotoUploadResponse(true, sn, false)
    }
}

fun ToolApi.ask(t: Tool, r: Req): AskToolResponse {
    val q = r.json<AskRequest>().question.trim()
    if (q.isEmpty()) fail(400, "Pergunta vazia.")
    val c = t.cat
    val low = q.lowercase()
    fun br(d: String?) = d?.let { runCatching { LocalDate.parse(it).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) }.getOrDefault(it) }
    val (cat, answer) = when {
        "garantia" in low -> "garantia" to listOfNotNull(
            c?.warrantyRules ?: "Não tenho as regras de garantia deste modelo.",
            st.garantiaAte(t)?.let { "A garantia vai até ${br(it)}." } ?: "Não há data de garantia registrada.",
        ).joinToString(" ")
        "calibra" in low -> "calibracao" to listOfNotNull(
            c?.calibrationInfo ?: "O catálogo não traz orientação de calibração para este modelo.",
            t.ultimaCalibracao?.let { "Última calibração: ${br(it)}." },
            t.proximaCalibracao?.let { "Próxima calibração: ${br(it)}." },
        ).joinToString(" ")
        "manuten" in low || "limp" in low -> "manutencao" to (c?.maintenanceTips ?: "Mantenha a ferramenta limpa, seca e guardada no estojo.")
        "firmware" in low -> "firmware" to listOfNotNull(
            c?.firmwareInfo ?: "Este modelo não tem firmware atualizável conhecido.",
            t.firmwareVersion?.let { "Versão registrada: $it." },
        ).joinToString(" ")
        else -> "geral" to (c?.specs?.takeIf { it.isNotEmpty() }?.joinToString("; ", "${c.nome}: ", ".") { "${it.label}: ${it.displayString()}" }
            ?: "${t.descricao}: ainda não tenho especificações deste modelo.")
    }
    t.questions += ToolQuestion(st.nextId("q"), q, answer, cat, nowIso())
    return AskToolResponse(q, answer, cat)
}
