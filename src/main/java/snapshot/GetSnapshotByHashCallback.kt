/*
 * Delivers a fetch-by-hash result to the wrapped SnapshotCallback: the envelope's data on success,
 * otherwise an error with the HTTP status.
 */
package snapshot

import com.lorberio.lib.network.JSendResponse
import com.lorberio.lib.network.Results
import com.lorberio.lib.snapshot.SnapshotException
import com.lorberio.lib.snapshot.api.SnapshotFetchResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class GetSnapshotByHashCallback(private val callback: SnapshotCallback<SnapshotFetchResponse>) : Callback<JSendResponse<SnapshotFetchResponse>> {
    override fun onFailure(call: Call<JSendResponse<SnapshotFetchResponse>>, t: Throwable) {
        // A network failure keeps the throwable as its cause.
        callback.onError(SnapshotException("Snapshot by contentHash Network failure", t))
    }

    override fun onResponse(call: Call<JSendResponse<SnapshotFetchResponse>>, response: Response<JSendResponse<SnapshotFetchResponse>>) {
        if(Results.isSuccess(response)) {
            callback.onSuccess(response.body()!!.data)
        } else {
            // All non-success statuses share one message, so callers can tell them apart only by
            // the code.
            callback.onError(SnapshotException("Couldn't retrieve snapshot", response.raw().code))
        }
    }
}
