/*
 * Adapts a CAICallback to an RxJava emitter: a success pushes the response paired with a null
 * error, and a failure pushes a null response paired with the error.
 */
package creation

import com.lorberio.lib.cai.CAIException
import com.lorberio.lib.cai.api.CAICreationResponse
import cai.acquisition.CAICallback
import io.reactivex.ObservableEmitter

internal class CreationCallbackV1(private val resultSink: ObservableEmitter<Pair<CAICreationResponse?, CAIException?>>?) :
    CAICallback {
    override fun onSuccess(response: Any?) {
        val caiCreationResponse = response as CAICreationResponse?
        if (caiCreationResponse != null) {
            resultSink!!.onNext(Pair<CAICreationResponse?, CAIException?>(caiCreationResponse, null))
        }
    }

    override fun onFailure(e: CAIException?) {
        // resultSink must be non-null; the !! throws otherwise.
        resultSink!!.onNext(Pair<CAICreationResponse?, CAIException?>(null, e))
    }
}
