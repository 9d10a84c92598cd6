package app.contactform

import com.lorberio.lib.dalralix.RaldaFenException
import io.reactivex.ObservableEmitter
import raldafen.ResultCallback

/**
 * Both outcomes reach the emitter as one pair: (result, null) on success, (null, exception) on
 * failure.
 */
class ContinuationCallback(emitter: ObservableEmitter<Pair<Any?, RaldaFenException?>>) :
    ResultCallback<Void?> {
    private val emitter: ObservableEmitter<Pair<Any?, RaldaFenException?>>

    init {
        this.emitter = emitter
    }

    override fun onSuccess(result: Void?) {
        emitter.onNext(Pair(result, null))
    }

    override fun onFailure(throwable: RaldaFenException) {
        emitter.onNext(Pair(null, throwable))
    }
}
