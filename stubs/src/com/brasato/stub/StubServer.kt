// Replacement for the app's backend API (/api/app/v1/...) and the CEP look-up (/ws/{cep}/json/),
// for tests and tries; not the real service. State lives in memory, seeded from stubs/data/*.json.
// Point the app at it with -Dbrasato.server=<baseUrl>.
package com.brasato.stub

import com.brasato.app.data.api.ClaimCheckRequest
import com.brasato.app.data.api.ClaimRequest
import com.brasato.app.data.api.ConsentRequest
import com.brasato.app.data.api.LoginRequest
import com.brasato.app.data.api.RefreshRequest
import com.brasato.app.data.api.RegisterRequest
import com.brasato.app.data.api.ResendVerificationRequest
import com.brasato.app.data.api.VerifyEmailRequest
import com.brasato.app.data.model.AppMeResponse
import com.brasato.app.data.model.AuthResponse
import com.brasato.app.data.model.ClaimResponse
import com.brasato.app.data.model.ConsentResponse
import com.brasato.app.data.model.PolicyInfo
import com.brasato.app.data.model.RegisterPendingResponse
import com.brasato.app.data.model.ResendVerificationResponse
import com.brasato.app.data.model.VerifyEmailResponse
import com.brasato.app.data.model.appJson
import com.brasato.app.data.model.normalizeClaimCode
import com.brasato.app.data.model.normalizeDocumento
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import javax.imageio.ImageIO

class HttpError(val code: Int, val body: JsonObject? = null) : RuntimeException("HTTP $code")

fun fail(code: Int, message: String? = null): Nothing =
    throw HttpError(code, message?.let { buildJsonObject { put("message", it) } })

class Reply(val code: Int, val type: String?, val bytes: ByteArray)

class Req(val ex: HttpExchange, val args: List<String>, val body: ByteArray, private val account: Account?) {
    val acc: Account get() = account ?: fail(401)
    inline fun <reified T> json(): T = try {
        appJson.decodeFromString<T>(body.toString(Charsets.UTF_8))
    } catch (e: Exception) {
        fail(400, "JSON inválido")
    }
}

@OptIn(ExperimentalSerializationApi::class)
val outJson = Json { encodeDefaults = true; explicitNulls = false; ignoreUnknownKeys = true }

inline fun <reified T> reply(v: T, code: Int = 200) =
    Reply(code, "application/json; charset=utf-8", outJson.encodeToString(v).toByteArray())

fun okReply() = reply(buildJsonObject { put("ok", true) })

fun crc(bytes: ByteArray): Long = CRC32().apply { update(bytes) }.value

private class Route(val method: String, val parts: List<String>, val auth: Boolean, val h: StubServer.(Req) -> Reply)

class StubServer(private val dataDir: File = File("stubs/data")) {
    private val lock = Any()
    @Volatile internal var st = State(dataDir)
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    @Volatile var accessTtlSeconds: Long = 900
    @Volatile var online: Boolean = true

    val baseUrl: String get() = "http://127.0.0.1:${server?.address?.port ?: error("not started")}"
    val outbox: List<Pair<String, String>> get() = synchronized(lock) { st.outbox.toList() }

    fun start(port: Int = 0): StubServer {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        val p = Executors.newCachedThreadPool { r -> Thread(r, "stub-http").apply { isDaemon = true } }
        s.createContext("/") { handle(it) }
        s.executor = p
        // Started from a daemon thread so the dispatcher thread is a daemon too (a forgotten stop() won't hang the JVM).
        Thread { s.start() }.apply { isDaemon = true; start(); join() }
        server = s; pool = p
        return this
    }

    fun stop() {
        server?.stop(0); pool?.shutdownNow()
        server = null; pool = null
    }

    /** Fresh state from the seed files; also restores online = true and the default token TTL. */
    fun reset() = synchronized(lock) {
        st = State(dataDir); online = true; accessTtlSeconds = 900
    }

    fun expireAccessTokens() = synchronized(lock) { st.access.clear() }

    private fun handle(ex: HttpExchange) {
        try {
            val body = ex.requestBody.readBytes()
            val r = if (!online) Reply(503, null, ByteArray(0)) else try {
                synchronized(lock) { dispatch(ex, body) }
            } catch (e: HttpError) {
                Reply(e.code, e.body?.let { "application/json; charset=utf-8" }, e.body?.toString()?.toByteArray() ?: ByteArray(0))
            } catch (e: Exception) {
                e.printStackTrace()
                reply(buildJsonObject { put("message", "Erro interno do stub: $e") }, 500)
            }
            r.type?.let { ex.responseHeaders.set("Content-Type", it) }
            if (r.bytes.isEmpty()) ex.sendResponseHeaders(r.code, -1)
            else {
                ex.sendResponseHeaders(r.code, r.bytes.size.toLong())
                ex.responseBody.use { it.write(r.bytes) }
            }
        } catch (_: Exception) {
        } finally {
            ex.close()
        }
    }

    private fun dispatch(ex: HttpExchange, body: ByteArray): Reply {
        val segs = ex.requestURI.path.split('/').filter { it.isNotEmpty() }
        val api = segs.size >= 3 && segs[0] == "api" && segs[1] == "app" && segs[2] == "v1"
        val rest = if (api) segs.drop(3) else segs
        for (r in if (api) apiRoutes else rootRoutes) {
            if (r.method != ex.requestMethod.uppercase() || r.parts.size != rest.size) continue
            if (r.parts.indices.any { r.parts[it] != "*" && r.parts[it] != rest[it] }) continue
            val args = r.parts.indices.filter { r.parts[it] == "*" }.map { rest[it] }
            return r.h(this, Req(ex, args, body, if (r.auth) authenticate(ex) else null))
        }
        fail(404)
    }

    private fun authenticate(ex: HttpExchange): Account {
        val tok = ex.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()
        val s = tok?.let { st.access[it] } ?: fail(401)
        if (System.currentTimeMillis() - s.issuedAt > accessTtlSeconds * 1000) {
            st.access.remove(tok); fail(401)
        }
        return st.accounts[s.accountId] ?: fail(401)
    }

    private fun issue(a: Account): AuthResponse {
        val access = st.token(); val refresh = st.token()
        st.access[access] = Session(a.id, System.currentTimeMillis())
        st.refresh[refresh] = a.id
        return AuthResponse(access, refresh)
    }

    private fun sendCode(a: Account) {
        a.code = st.code(); a.codeAt = System.currentTimeMillis()
        st.outbox += a.email to a.code!!
        println("[stub mail] ${a.email}: ${a.code}")
    }

    private fun byEmail(email: String) = st.accounts.values.firstOrNull { it.email == email.trim().lowercase() }

    /** Rate limit and match for claim flows: the unclaimed purchase or null (counted as a failure). */
    internal fun claimable(doc: String, cod: String): Purchase? {
        val d = doc.normalizeDocumento(); val c = cod.normalizeClaimCode()
        if ((st.failures[d] ?: 0) >= 5) fail(429, "Muitas tentativas. Aguarde alguns minutos.")
        val p = st.purchases.firstOrNull { it.claimedBy == null && it.seed.documento == d && it.seed.codigo.uppercase() == c }
        if (p == null) st.failures[d] = (st.failures[d] ?: 0) + 1
        return p
    }

    private fun register(r: Req): Reply {
        val b = r.json<RegisterRequest>()
        if (!b.policyAccepted) fail(400, "É preciso aceitar a Política de Privacidade.")
        val email = b.email.trim().lowercase()
        if (!email.contains('@') || b.password.isBlank() || b.nome.isBlank()) fail(400, "Dados incompletos.")
        if (byEmail(email) != null) fail(409, "E-mail já cadastrado.")
        val doc = b.documento.orEmpty(); val cod = b.codigo.orEmpty()
        val p = if (doc.isBlank() && cod.isBlank()) null
        else claimable(doc, cod) ?: fail(400, "CPF/CNPJ ou código não conferem.")
        val a = Account(st.nextId("u"), email, b.password, b.nome.trim(), b.country, b.locale, false, nowIso())
        st.accounts[a.id] = a
        val n = p?.let { st.link(it, a) } ?: 0
        sendCode(a)
        return reply(RegisterPendingResponse("pending_verification", n))
    }

    private fun me(a: Account): AppMeResponse {
        val status = when {
            st.linked(a).isEmpty() -> "aguardando_pagamento"
            a.addressAt == null -> "aguardando_endereco"
            a.divergencia == true -> "pendente_revisao_manual"
            else -> "ativo"
        }
        return AppMeResponse(id = a.id, email = a.email, nome = a.nome, country = a.country, locale = a.locale,
            consentAt = a.consentAt, needsConsent = a.consentAt == null, status = status)
    }

    private val apiRoutes: List<Route> = listOf(
        route("POST", "auth/register", false) { register(it) },
        route("POST", "auth/verify-email", false) { r ->
            val b = r.json<VerifyEmailRequest>()
            val a = byEmail(b.email)?.takeIf { !it.verified && it.code != null } ?: fail(400, "Código inválido ou expirado.")
            if (a.code != b.code.trim() || System.currentTimeMillis() - a.codeAt > 15 * 60_000) fail(400, "Código inválido ou expirado.")
            a.verified = true; a.code = null
            reply(VerifyEmailResponse(true))
        },
        route("POST", "auth/resend-verification", false) { r ->
            byEmail(r.json<ResendVerificationRequest>().email)?.takeIf { !it.verified }?.let { sendCode(it) }
            reply(ResendVerificationResponse(true, 60))
        },
        route("POST", "auth/login", false) { r ->
            val b = r.json<LoginRequest>()
            val a = byEmail(b.email)?.takeIf { it.password == b.password } ?: fail(401, "E-mail ou senha incorretos.")
            if (!a.verified) throw HttpError(403, buildJsonObject { put("reason", "email_not_verified") })
            reply(issue(a))
        },
        route("POST", "auth/refresh", false) { r ->
            val old = r.json<RefreshRequest>().refresh_token
            val a = st.refresh.remove(old)?.let { st.accounts[it] } ?: fail(401)
            reply(issue(a))
        },
        route("GET", "me", true) { reply(me(it.acc)) },
        route("POST", "me/consent", true) { r ->
            r.json<ConsentRequest>()
            r.acc.consentAt = nowIso()
            reply(ConsentResponse(true, r.acc.consentAt))
        },
        route("GET", "policy", false) { reply(PolicyInfo(PolicyInfo.FALLBACK_VERSION, "$baseUrl/politica")) },
        route("POST", "claim/check", false) { r ->
            val b = r.json<ClaimCheckRequest>()
            val p = claimable(b.documento, b.codigo)
            reply(buildJsonObject { put("valid", p != null); p?.let { put("itens", it.seed.itens.size) } })
        },
        route("POST", "claim", true) { r ->
            val b = r.json<ClaimRequest>()
            val p = claimable(b.documento, b.codigo) ?: fail(400, "CPF/CNPJ ou código não conferem.")
            reply(ClaimResponse(st.link(p, r.acc)))
        },
    ) + toolRoutes()

    private val rootRoutes: List<Route> = listOf(
        route("GET", "ws/*/json", false) { r -> cep(r.args[0]) },
        route("GET", "politica", false) {
            Reply(200, "text/html; charset=utf-8", ("<!doctype html><html><head><meta charset=\"utf-8\"><title>Política de Privacidade</title></head>" +
                "<body><h1>Política de Privacidade (stub)</h1><p>Versão ${PolicyInfo.FALLBACK_VERSION}. Texto de exemplo do servidor de testes.</p></body></html>").toByteArray())
        },
        route("GET", "img/*", false) { r -> Reply(200, "image/jpeg", placeholderJpeg(r.args[0])) },
    )

    /**
     * Only the JSON form of the CEP look-up is served. ViaCEP also answers /ws/{cep}/xml/ and
     * other formats, but here those paths match no route and get a 404.
     */
    private fun cep(raw: String): Reply {
        if (!raw.matches(Regex("\\d{8}"))) fail(400)
        val c = st.ceps[raw] ?: return reply(buildJsonObject { put("erro", true) })
        return reply(c)
    }

    private fun placeholderJpeg(name: String): ByteArray {
        val img = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = Color((crc(name.toByteArray()) and 0xFFFFFF).toInt()); fillRect(0, 0, 96, 96); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(img, "jpg", it) }.toByteArray()
    }

    // Route tables of the other files, wrapped so they share the dispatcher.
    private fun toolRoutes() = ToolApi.routes.map { (m, p, h) -> Route(m, p.split('/'), true) { r -> h(ToolApi(st), r) } }

    private fun route(method: String, path: String, auth: Boolean, h: StubServer.(Req) -> Reply) =
        Route(method, path.split('/'), auth, h)
}

fun main(args: Array<String>) {
    val s = StubServer().start(args.getOrNull(0)?.toIntOrNull() ?: 8080)
    println("Stub do backend em ${s.baseUrl}  (app: -Dbrasato.server=${s.baseUrl})")
    println("Conta demo: demo@alltime.test / Alltime#2026  (vazia: empty@alltime.test / Alltime#2026)")
    Thread.currentThread().join()
}
