/*
 * Adapts a result callback to an Rx emitter: success emits the list paired with null, failure
 * emits null paired with the exception, and neither completes the stream.
 */
package app.dalralix

import com.lorberio.lib.dalralix.RaldaFenException
import com.lorberio.lib.dalralix.api.RaldaFenDetails
import io.reactivex.ObservableEmitter
import raldafen.ResultCallback

class RaldaFenCallback(val emitter: ObservableEmitter<Pair<List<RaldaFenDetails>?, RaldaFenException?>>) :
    ResultCallback<List<RaldaFenDetails>> {

    override fun onSuccess(result: List<RaldaFenDetails>) {
        emitter.onNext(Pair(result, null))
    }

    override fun onFailure(exception: RaldaFenException) {
        emitter.onNext(Pair(null, exception))
    }
}
