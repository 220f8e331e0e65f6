@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER") // TestDispatcher's constructor is internal

package com.brasato.app

import android.os.Looper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestDispatcher

/**
 * For the compose rule's effects: a coroutine that resumes on another thread (an OkHttp reply)
 * goes on at the rule's next frame on the main thread, as on a device, instead of on that thread.
 * Two loads that a screen starts side by side then can't update its state at the same moment and
 * lose one of the updates. On the main thread a coroutine goes on at once, as with the rule's own.
 */
class MainThreadDispatcher : TestDispatcher() {
    private val fila = StandardTestDispatcher()
    override val scheduler get() = fila.scheduler

    override fun isDispatchNeeded(context: CoroutineContext) = !Looper.getMainLooper().isCurrentThread

    override fun dispatch(context: CoroutineContext, block: Runnable) = fila.dispatch(context, block)
}
