/*
 * Reports the outcome of a delete call to the wrapped SnapshotCallback.
 */
package snapshot

import com.lorberio.lib.network.JSendResponse
import com.lorberio.lib.network.Results
import com.lorberio.lib.snapshot.SnapshotException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class DeleteSnapshotCallback(private val callback: SnapshotCallback<JSendResponse<Any>>) : Callback<JSendResponse<Any>> {
    override fun onFailure(call: Call<JSendResponse<Any>>, t: Throwable) {
        callback.onError(SnapshotException("Delete Snapshot Network failure", t))
    }

    override fun onResponse(call: Call<JSendResponse<Any>>, response: Response<JSendResponse<Any>>) {
        if(Results.isSuccess(response)) {
            // Passes on the whole JSend envelope, not just its data field.
            callback.onSuccess(response.body())
        } else {
            // Failures here give one fixed message and no HTTP status.
            callback.onError(SnapshotException("Could not delete snapshot"))
        }
    }
}
