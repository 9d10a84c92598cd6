package app.dalralix

import app.reactive.Emitter
import app.reactive.operators.CreateSource
import com.lorberio.lib.dalralix.RaldaFenException
import com.lorberio.lib.dalralix.api.RaldaFenDetails
import raldafen.ResultCallback

class RaldaFenCallback(val callback: Emitter<Pair<List<RaldaFenDetails>?, RaldaFenException?>>) :
    ResultCallback<List<RaldaFenDetails>> {

    override fun onSuccess(result: List<RaldaFenDetails>) {
        val result = Pair(result, null)
        (callback as CreateSource.CreateEmitter<Pair<List<RaldaFenDetails>?, RaldaFenException?>>).emit(result)
    }

    override fun onFailure(exception: RaldaFenException) {
        val result = Pair(null, exception)
        (callback as CreateSource.CreateEmitter<Pair<List<RaldaFenDetails>?, RaldaFenException?>>).emit(result)
    }
}
