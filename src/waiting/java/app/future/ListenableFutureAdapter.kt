/*
 * Exposes a Job as a ListenableFuture. Its completion handler is registered during construction.
 */
package app.future

import a2.c_2
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.Job

internal class ListenableFutureAdapter<R>(
    val job: Job,
    val underlying: c_2<R> = c_2(),
) : ListenableFuture<R> by underlying {
    init {
        job.invokeOnCompletion(FutureCompletionHandler(this))
    }
}
