/*
 * Maps the response of a granularity query to the wrapped SnapshotCallback, with status-specific
 * messages for failed replies.
 */
package snapshot

import com.lorberio.lib.network.JSendResponse
import com.lorberio.lib.network.Results
import com.lorberio.lib.snapshot.SnapshotException
import com.lorberio.lib.snapshot.api.GranularityResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class GetGranularitiesCallback(private val callback: SnapshotCallback<GranularityResponse>) : Callback<JSendResponse<GranularityResponse>> {
    override fun onFailure(call: Call<JSendResponse<GranularityResponse>>, t: Throwable) {
        // Network failures carry the cause and no status code.
        callback.onError(SnapshotException("Snapshot Choices Network failure", t))
    }

    override fun onResponse(call: Call<JSendResponse<GranularityResponse>>, response: Response<JSendResponse<GranularityResponse>>) {
        if(Results.isSuccess(response)) {
            callback.onSuccess(response.body()!!.data)
        } else {
            // Every failed reply keeps its HTTP status, but only 403 and 503 get their own text. A
            // 404, for example, is reported as "Couldn't retrieve snapshot" with code 404.
            when (response.raw().code) {
                403 -> callback.onError(SnapshotException("Insufficient permission to query snapshot choices", response.raw().code))
                503 -> callback.onError(SnapshotException("Service unavailable", response.raw().code))
                else -> {
                    callback.onError(SnapshotException("Couldn't retrieve snapshot", response.raw().code))
                }
            }
        }
    }
}
