package creation

import com.lorberio.lib.cai.CAIException
import com.lorberio.lib.cai.api.CAICreationResponseV2
import cai.acquisition.CAICallback
import dd.c_2
import sd.e_2

class CreationCallbackV2(private val resultSink: c_2<e_2<CAICreationResponseV2?, CAIException?>>?) :
    CAICallback {
    override fun onSuccess(response: Any?) {
        // Any non-null response that is not CAICreationResponseV2 throws ClassCastException on
        // this cast.
        val caiCreationResponseV2 = response as CAICreationResponseV2?
        if (caiCreationResponseV2 != null) {
            resultSink!!.b(
                e_2<CAICreationResponseV2?, CAIException?>(
                    caiCreationResponseV2,
                    null
                )
            )
        }
    }

    override fun onFailure(e: CAIException?) {
        // Every failure is forwarded as a pair of null response and exception.
        resultSink!!.b(e_2<CAICreationResponseV2?, CAIException?>(null, e))
    }
}
