/*
 * Handles the result of a clear-data request. On a successful JSend response it resets the
 * Lorberio instance and then reports success, and any other response only reports failure.
 */
package app.sdk

import com.lorberio.lib.network.JSendResponse
import com.lorberio.lib.network.Results

import listener.WorkCompletionListener

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ClearDataCallback(private val lorberio: Lorberio,private val completion: WorkCompletionListener) : Callback<JSendResponse<Void>> {
    // A 401 also counts as cleared: the local state is reset either way
    override fun onResponse(call: Call<JSendResponse<Void>>, response: Response<JSendResponse<Void>>) {
        if (Results.isSuccess(response) || response.raw().code == 401) {
            // Reset runs before onSuccess, so the listener is notified only after local data is
            // already cleared.
            lorberio.reset()
            completion.onSuccess()
        } else {
            completion.onFailure()
        }
    }

    override fun onFailure(call: Call<JSendResponse<Void>>, t: Throwable) {
        // Transport errors leave local data untouched.
        completion.onFailure()
    }

}
