package com.brasato.stub

import com.brasato.app.data.model.FiscalAddress
import com.brasato.app.data.model.MasterTool
import com.brasato.app.data.model.SpecItem
import com.brasato.app.data.model.ToolQuestion
import com.brasato.app.data.model.UserTool
import com.brasato.app.data.model.WarrantyMessage
import com.brasato.app.data.model.appJson
import kotlinx.serialization.Serializable
import java.io.File
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit

// Seed file shapes (stubs/data/*.json). Dates may be "yyyy-MM-dd" or relative: "today-24m+15d" (d/m/y).
@Serializable
class CatEntry(
    val id: String, val brand: String, val model: String, val productName: String? = null,
    val category: String? = null, val imageUrl: String? = null, val warrantyMonths: Int? = null,
    val warrantyRules: String? = null, val officialManualUrl: String? = null, val usageVideoUrl: String? = null,
    val companionAppUrl: String? = null, val companionAppName: String? = null, val maintenanceTips: String? = null,
    val calibrationInfo: String? = null, val firmwareInfo: String? = null, val specs: List<SpecItem> = emptyList(),
    val avgNewPriceBrl: Double? = null, val priceSampleSize: Int? = null,
) {
    val nome get() = productName ?: "$brand $model"
    fun master() = MasterTool(
        category = category, productName = productName, imageUrl = imageUrl, warrantyMonths = warrantyMonths,
        warrantyRules = warrantyRules, officialManualUrl = officialManualUrl, maintenanceTips = maintenanceTips,
        usageVideoUrl = usageVideoUrl, specs = specs.ifEmpty { null }, calibrationInfo = calibrationInfo,
        firmwareInfo = firmwareInfo, companionAppUrl = companionAppUrl, companionAppName = companionAppName,
    )
}

@Serializable class PItemSeed(val catalogueId: String, val serial: String? = null, val precoUnit: String)
@Serializable
class PurchaseSeed(
    val id: String, val documento: String, val codigo: String, val loja: String, val dataCompra: String,
    val moeda: String = "BRL", val itens: List<PItemSeed>, val endereco: FiscalAddress,
)
@Serializable
class OwnToolSeed(
    val id: String, val brand: String, val model: String, val descricao: String? = null, val serial: String? = null,
    val dataCompra: String? = null, val precoUnit: String? = null, val moeda: String? = null,
    val notas: String? = null, val lojaCompra: String? = null,
)
@Serializable
class AccountSeed(
    val id: String, val email: String, val password: String, val nome: String, val verified: Boolean = true,
    val country: String = "BR", val locale: String = "pt-BR", val consentAt: String? = null,
    val purchases: List<String> = emptyList(), val tools: List<OwnToolSeed> = emptyList(),
)
@Serializable class MsgSeed(val autor: String, val texto: String, val at: String)
@Serializable
class WarrantySeed(
    val id: String, val protocolo: String, val toolId: String, val descricao: String, val status: String,
    val at: String, val messages: List<MsgSeed> = emptyList(),
)
@Serializable class QuestionSeed(val toolId: String, val question: String, val answer: String, val category: String, val at: String)
@Serializable
class AccountsFile(
    val accounts: List<AccountSeed>, val warranties: List<WarrantySeed> = emptyList(),
    val questions: List<QuestionSeed> = emptyList(),
)
/**
 * Each look-up reply carries only these six fields. ViaCEP also returns others, such as
 * complemento, ddd, gia and siafi.
 */
@Serializable class CepEntry(val cep: String, val logradouro: String, val bairro: String, val localidade: String, val uf: String, val ibge: String)

// Live state.
class Account(
    val id: String, val email: String, val password: String, val nome: String,
    val country: String, val locale: String, var verified: Boolean, var consentAt: String?,
) {
    var code: String? = null
    var codeAt = 0L
    var address: FiscalAddress? = null
    var addressAt: String? = null
    var divergencia: Boolean? = null
}

class Purchase(val seed: PurchaseSeed, val date: LocalDate, var claimedBy: String?)

class Tool(val id: String, val userId: String, val origem: String, val purchase: Purchase?) {
    var cat: CatEntry? = null
    var marca: String? = null
    var modelo: String? = null
    var descricao = ""
    var serial: String? = null
    var status = "ativa"
    var precoUnit: String? = null
    var moeda: String? = null
    var dataCompra: String? = null
    var notas: String? = null
    var firmwareVersion: String? = null
    var ultimaCalibracao: String? = null
    var proximaCalibracao: String? = null
    var lojaCompra: String? = null
    var invoicePhoto: ByteArray? = null
    var platePhoto: ByteArray? = null
    val questions = mutableListOf<ToolQuestion>()
}

class Warranty(
    val id: String, val protocolo: String, val userId: String, val toolId: String, val descricao: String,
    var status: String, val createdAt: String, var updatedAt: String,
) {
    val messages = mutableListOf<WarrantyMessage>()
}

class Session(val accountId: String, val issuedAt: Long)

fun nowIso(): String = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()

class State(dir: File) {
    val today: LocalDate = LocalDate.now()
    val catalogue: List<CatEntry> = read(dir, "catalogue.json")
    val fx: Map<String, Double> = read(dir, "fx.json")
    val ceps: Map<String, CepEntry> = read<List<CepEntry>>(dir, "cep.json").associateBy { it.cep.filter(Char::isDigit) }
    val purchases: List<Purchase> = read<List<PurchaseSeed>>(dir, "purchases.json").map { Purchase(it, date(it.dataCompra), null) }
    val accounts = LinkedHashMap<String, Account>()
    val tools = LinkedHashMap<String, Tool>()
    val warranties = LinkedHashMap<String, Warranty>()
    val failures = HashMap<String, Int>()
    val access = HashMap<String, Session>()
    val refresh = HashMap<String, String>()
    val outbox = mutableListOf<Pair<String, String>>()
    private val rnd = SecureRandom()
    private var seq = 1000

    init {
        val f = read<AccountsFile>(dir, "accounts.json")
        for (s in f.accounts) {
            val a = Account(s.id, s.email.lowercase(), s.password, s.nome, s.country, s.locale, s.verified, s.consentAt)
            accounts[a.id] = a
            s.purchases.forEach { pid -> link(purchases.first { it.seed.id == pid }, a) }
            for (o in s.tools) {
                val t = Tool(o.id, a.id, "propria", null)
                setIdentity(t, o.brand, o.model, o.descricao)
                t.serial = o.serial; t.precoUnit = o.precoUnit; t.moeda = o.moeda; t.notas = o.notas
                t.dataCompra = o.dataCompra?.let { date(it).toString() }; t.lojaCompra = o.lojaCompra
                tools[t.id] = t
            }
        }
        for (w in f.warranties) {
            val t = tools.getValue(w.toolId)
            val r = Warranty(w.id, w.protocolo, t.userId, t.id, w.descricao, w.status, instant(w.at), instant(w.messages.lastOrNull()?.at ?: w.at))
            w.messages.forEach { r.messages += WarrantyMessage(nextId("m"), it.autor, it.texto, instant(it.at)) }
            warranties[r.id] = r
        }
        for (q in f.questions) tools.getValue(q.toolId).questions += ToolQuestion(nextId("q"), q.question, q.answer, q.category, instant(q.at))
    }

    fun nextId(prefix: String) = "$prefix-${++seq}"
    fun token(): String = ByteArray(24).also(rnd::nextBytes).joinToString("") { "%02x".format(it) }
    fun code(): String = "%06d".format(rnd.nextInt(1_000_000))

    fun date(s: String): LocalDate {
        if (!s.startsWith("today")) return LocalDate.parse(s)
        var d = today
        Regex("([+-])(\\d+)([dmy])").findAll(s.removePrefix("today")).forEach { m ->
            val n = m.groupValues[2].toLong() * if (m.groupValues[1] == "-") -1 else 1
            d = when (m.groupValues[3]) { "d" -> d.plusDays(n); "m" -> d.plusMonths(n); else -> d.plusYears(n) }
        }
        return d
    }
    fun instant(s: String): String = date(s).atTime(LocalTime.of(10, 0)).toInstant(ZoneOffset.UTC).toString()

    fun match(brand: String, model: String) =
        catalogue.firstOrNull { it.brand.equals(brand.trim(), true) && it.model.equals(model.trim(), true) }

    fun setIdentity(t: Tool, brand: String, model: String, descricao: String?) {
        t.marca = brand.trim(); t.modelo = model.trim(); t.cat = match(brand, model)
        t.descricao = descricao?.trim()?.ifEmpty { null } ?: t.cat?.productName ?: "${t.marca} ${t.modelo}"
    }

    /** Links a purchase to the account: its items become store tools. Returns the item count. */
    fun link(p: Purchase, a: Account): Int {
        p.claimedBy = a.id
        p.seed.itens.forEachIndexed { i, it ->
            val c = catalogue.first { e -> e.id == it.catalogueId }
            val t = Tool("${p.seed.id}-${i + 1}", a.id, "compra_loja", p)
            t.cat = c; t.marca = c.brand; t.modelo = c.model; t.descricao = c.nome; t.serial = it.serial
            t.precoUnit = it.precoUnit; t.moeda = p.seed.moeda; t.dataCompra = p.date.toString(); t.lojaCompra = p.seed.loja
            tools[t.id] = t
        }
        return p.seed.itens.size
    }

    fun linked(a: Account) = purchases.filter { it.claimedBy == a.id }
    fun toolsOf(a: Account) = tools.values.filter { it.userId == a.id }

    fun garantiaAte(t: Tool): String? {
        val d = t.dataCompra?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: return null
        return t.cat?.warrantyMonths?.let { d.plusMonths(it.toLong()).toString() }
    }

    fun userTool(t: Tool) = UserTool(
        id = t.id, userId = t.userId, masterToolId = t.cat?.id, origem = t.origem, marca = t.marca, modelo = t.modelo,
        descricao = t.descricao, serial = t.serial, status = t.status, precoUnit = t.precoUnit, moeda = t.moeda,
        dataCompra = t.dataCompra, garantiaAte = garantiaAte(t), notas = t.notas, firmwareVersion = t.firmwareVersion,
        ultimaCalibracao = t.ultimaCalibracao, proximaCalibracao = t.proximaCalibracao, hasInvoice = t.purchase != null,
        hasInvoicePdf = false, hasInvoicePhoto = t.invoicePhoto != null, hasPlatePhoto = t.platePhoto != null,
        master = t.cat?.master(),
    )

    private inline fun <reified T> read(dir: File, name: String): T = appJson.decodeFromString(File(dir, name).readText())
}
