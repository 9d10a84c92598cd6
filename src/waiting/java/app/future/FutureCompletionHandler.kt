/*
 * Carries a finished job onto the wrapped future: success requires it to be done already, and
 * cancellation cancels it. Other failures pass their inner cause, or themselves, to k.
 */
package app.future

import java.util.concurrent.CancellationException

internal class FutureCompletionHandler(
    private val future: ListenableFutureAdapter<*>,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        when (cause) {
            null -> require(future.underlying.isDone)
            is CancellationException -> future.underlying.cancel(true)
            else -> future.underlying.k(cause.cause ?: cause)
        }
    }
}
