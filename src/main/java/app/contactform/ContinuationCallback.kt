package app.contactform

import com.lorberio.lib.dalralix.RaldaFenException
import io.reactivex.ObservableEmitter
import raldafen.ResultCallback

/**
 * Both outcomes reach continuation as one pair: (result, null) on success, (null, exception) on
 * failure.
 */
class ContinuationCallback(continuation: ObservableEmitter<Pair<Any?, RaldaFenException?>>) :
    ResultCallback<Void?> {
    private val continuation: ObservableEmitter<Pair<Any?, RaldaFenException?>>

    init {
        this.continuation = continuation
    }

    override fun onSuccess(result: Void?) {
        continuation.onNext(Pair(result, null))
    }

    override fun onFailure(throwable: RaldaFenException) {
        continuation.onNext(Pair(null, throwable))
    }
}
