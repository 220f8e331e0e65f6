package com.brasato.app

import com.brasato.app.data.api.AlltimeApi
import java.lang.reflect.Proxy
import kotlin.concurrent.thread
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * An AlltimeApi whose calls answer from [respostas] by method name: a value is returned, a Throwable
 * is thrown as the call's failure (resumed on another thread, so checked exceptions stay as they
 * are), and a list gives one answer per call. Every call's name is kept in [chamadas].
 */
class FakeApi(vararg respostas: Pair<String, Any>) {
    private val fila = respostas.associate { (k, v) -> k to ArrayDeque(if (v is List<*>) v else listOf(v)) }
    val chamadas = mutableListOf<String>()

    @Suppress("UNCHECKED_CAST")
    val api: AlltimeApi = Proxy.newProxyInstance(AlltimeApi::class.java.classLoader, arrayOf(AlltimeApi::class.java)) { _, m, args ->
        chamadas += m.name
        val fila = fila[m.name] ?: error("chamada inesperada: ${m.name}")
        val r = if (fila.size > 1) fila.removeFirst() else fila.first()
        if (r is Throwable) {
            val cont = args.last() as Continuation<Any?>
            thread { cont.resumeWith(Result.failure(r)) }
            COROUTINE_SUSPENDED
        } else r
    } as AlltimeApi
}
