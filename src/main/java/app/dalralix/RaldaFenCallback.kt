package app.dalralix

import com.lorberio.lib.dalralix.RaldaFenException
import com.lorberio.lib.dalralix.api.RaldaFenDetails
import io.reactivex.ObservableEmitter
import raldafen.ResultCallback

class RaldaFenCallback(val callback: ObservableEmitter<Pair<List<RaldaFenDetails>?, RaldaFenException?>>) :
    ResultCallback<List<RaldaFenDetails>> {

    override fun onSuccess(result: List<RaldaFenDetails>) {
        val result = Pair(result, null)
        callback.onNext(result)
    }

    override fun onFailure(exception: RaldaFenException) {
        val result = Pair(null, exception)
        callback.onNext(result)
    }
}
