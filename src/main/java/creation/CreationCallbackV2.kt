/*
 * Adapts a CAICallback to an RxJava emitter for v2 creation responses: a success emits the
 * response with a null error, and a failure emits a null response with the error.
 */
package creation

import com.lorberio.lib.cai.CAIException
import com.lorberio.lib.cai.api.CAICreationResponseV2
import cai.acquisition.CAICallback
import io.reactivex.ObservableEmitter

internal class CreationCallbackV2(private val resultSink: ObservableEmitter<Pair<CAICreationResponseV2?, CAIException?>>?) :
    CAICallback {
    override fun onSuccess(response: Any?) {
        val caiCreationResponseV2 = response as CAICreationResponseV2?
        if (caiCreationResponseV2 != null) {
            resultSink!!.onNext(
                Pair<CAICreationResponseV2?, CAIException?>(
                    caiCreationResponseV2,
                    null
                )
            )
        }
    }

    override fun onFailure(e: CAIException?) {
        // resultSink must be non-null here, or the !! throws.
        resultSink!!.onNext(Pair<CAICreationResponseV2?, CAIException?>(null, e))
    }
}
