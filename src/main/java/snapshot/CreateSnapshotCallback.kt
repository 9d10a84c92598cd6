/*
 * Turns the Retrofit result of a create-snapshot call into one call on the wrapped
 * SnapshotCallback. On success it passes the envelope's data; otherwise it passes a
 * SnapshotException with the server's message and the HTTP status.
 */
package snapshot

import com.lorberio.lib.network.JSendResponse
import com.lorberio.lib.network.Results
import com.lorberio.lib.snapshot.SnapshotException
import com.lorberio.lib.snapshot.api.SnapshotResponse
import com.squareup.moshi.Types
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.core.ServiceLocator

internal class CreateSnapshotCallback(private val callback: SnapshotCallback<SnapshotResponse>) : Callback<JSendResponse<SnapshotResponse>> {
    override fun onFailure(call: Call<JSendResponse<SnapshotResponse>>, t: Throwable) {
        // Transport failures carry the cause and no status code.
        callback.onError(SnapshotException("Create Snapshot Network failure", t))
    }

    override fun onResponse(call: Call<JSendResponse<SnapshotResponse>>, response: Response<JSendResponse<SnapshotResponse>>) {
        if(Results.isSuccess(response)) {
            callback.onSuccess(response.body()!!.data)
        } else {
            try {
                // Parses the error body as a JSend envelope with no data, so that its message can
                // be reported.
                val errorRes = ServiceLocator.instance.moshi.adapter<JSendResponse<Void>>(
                    Types.newParameterizedType(
                        JSendResponse::class.java,
                        Void::class.java
                    )
                ).fromJson(response.errorBody()!!.string())!!

                callback.onError(SnapshotException(errorRes.message ?: "Unknown error", response.raw().code))
            } catch(e: Exception) {
                // Reached when the error body is missing or can't be parsed; the status code is
                // still passed on.
                callback.onError(SnapshotException("Unknown error", response.raw().code))
            }
        }
    }
}
