/*
 * Runs coroutines on an Android Handler's looper thread. dispatch posts each block. A delay posts
 * a resume task with postDelayed, and that task is removed again if the coroutine is cancelled. A
 * dispatcher built with invokeImmediately true is its own immediate; any other creates a second
 * one over the same handler and name. Equality and hashing use the handler's identity, so the two
 * compare equal.
 */
package app.dispatch

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.InternalCoroutinesApi
import kotlin.coroutines.CoroutineContext

@OptIn(InternalCoroutinesApi::class)
@Suppress("FunctionName")
internal class HandlerDispatcher(val handler: Handler, val name: String?, private val invokeImmediately: Boolean)
    : HandlerDispatcherBase() {

    @Volatile
    private var _immediate: HandlerDispatcher? = if (invokeImmediately) this else null

    override val immediate: HandlerDispatcher =
        _immediate
                ?: HandlerDispatcher(handler, name, true).also { _immediate = it }

    private class ResumeTask (private val continuation: CancellableContinuation<Unit>, private val dispatcher: HandlerDispatcher) : Runnable {
        override fun run() = with(continuation) { dispatcher.resumeUndispatched(Unit) }
    }
    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        val block = ResumeTask(continuation, this)
        // Very long delays are capped at Long.MAX_VALUE / 2
        handler.postDelayed(block, if (timeMillis > Long.MAX_VALUE / 2)
            Long.MAX_VALUE / 2 else timeMillis)
        continuation.invokeOnCancellation { handler.removeCallbacks(block) }
    }
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    override fun isDispatchNeeded(context: CoroutineContext): Boolean {
        // The immediate form runs inline only when the caller is already on the handler's looper;
        // the plain form always posts.
        return !invokeImmediately || Looper.myLooper() != handler.looper
    }

    override fun equals(other: Any?): Boolean = other is HandlerDispatcher && other.handler === handler
    override fun hashCode(): Int = System.identityHashCode(handler)

    override fun toString(): String = this.toStringInternalImpl() ?: (name ?: handler.toString()) + if (invokeImmediately) ".immediate" else ""
}
