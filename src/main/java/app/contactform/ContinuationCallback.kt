package app.contactform

import com.lorberio.lib.dalralix.RaldaFenException
import dd.c_2
import raldafen.ResultCallback

/**
 * Both outcomes reach continuation as one pair: (result, null) on success, (null, exception) on
 * failure.
 */
class ContinuationCallback(continuation: c_2<Pair<Any?, RaldaFenException?>>) :
    ResultCallback<Any> {
    private val continuation: c_2<Pair<Any?, RaldaFenException?>>

    init {
        this.continuation = continuation
    }

    override fun onSuccess(result: Any) {
        continuation.b(Pair(result, null))
    }

    override fun onFailure(throwable: RaldaFenException) {
        continuation.b(Pair(null, throwable))
    }
}
