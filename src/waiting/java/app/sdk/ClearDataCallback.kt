package app.sdk

import com.lorberio.lib.network.JSendResponse
import com.lorberio.lib.network.Results

import listener.WorkCompletionListener

import lh.a_2
import lh.b_2

import retrofit2.Response

/**
 * Handles the clear-data response; reset() runs before onSuccess, so listeners see the cleared
 * state.
 */
internal class ClearDataCallback(private val lorberio: Lorberio,private val completion: WorkCompletionListener) : b_2<JSendResponse<Void>> {
    // A 401 also counts as cleared: the local state is reset either way
    override fun b(call: a_2<JSendResponse<Void>>, response: Response<JSendResponse<Void>>) {
        if (Results.isSuccess(response) || response.raw().code == 401) {
            lorberio.reset()
            completion.onSuccess()
        } else {
            completion.onFailure()
        }
    }

    /**
     * A network failure leaves local state untouched and reports failure.
     */
    override fun a(call: a_2<JSendResponse<Void>>, t: Throwable) {
        completion.onFailure()
    }

}
