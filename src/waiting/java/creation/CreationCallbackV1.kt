package creation

import com.lorberio.lib.cai.CAIException
import com.lorberio.lib.cai.api.CAICreationResponse
import cai.acquisition.CAICallback
import dd.c_2
import sd.e_2

class CreationCallbackV1(private val resultSink: c_2<e_2<CAICreationResponse?, CAIException?>>?) :
    CAICallback {
    override fun onSuccess(response: Any?) {
        // A non-null response of any other type throws ClassCastException here.
        val caiCreationResponse = response as CAICreationResponse?
        if (caiCreationResponse != null) {
            resultSink!!.b(e_2<CAICreationResponse?, CAIException?>(caiCreationResponse, null))
        }
    }

    override fun onFailure(e: CAIException?) {
        // Failures always reach the sink as a null response plus the exception, which may itself
        // be null.
        resultSink!!.b(e_2<CAICreationResponse?, CAIException?>(null, e))
    }
}
