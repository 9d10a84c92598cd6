/*
 * Relays the result of an update call to the wrapped SnapshotCallback, passing the envelope's data
 * on success.
 */
package snapshot

import com.lorberio.lib.network.JSendResponse
import com.lorberio.lib.network.Results
import com.lorberio.lib.snapshot.SnapshotException
import com.lorberio.lib.snapshot.api.SnapshotFetchResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class UpdateSnapshotCallback(private val callback: SnapshotCallback<SnapshotFetchResponse>) : Callback<JSendResponse<SnapshotFetchResponse>> {
    override fun onFailure(call: Call<JSendResponse<SnapshotFetchResponse>>, t: Throwable) {
        // Transport errors keep their cause.
        callback.onError(SnapshotException("Update Snapshot Network failure", t))
    }

    override fun onResponse(call: Call<JSendResponse<SnapshotFetchResponse>>, response: Response<JSendResponse<SnapshotFetchResponse>>) {
        if(Results.isSuccess(response)) {
            callback.onSuccess(response.body()!!.data)
        } else {
            // A rejected update is reported with a fixed message and no HTTP status, so the caller
            // can't tell causes apart.
            callback.onError(SnapshotException("Couldn't update snapshot"))
        }
    }
}
