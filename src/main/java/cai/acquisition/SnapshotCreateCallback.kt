/*
 * Turns Retrofit results of the create-snapshot call used by createCAIAsset into ResultCallback
 * calls. It follows the same success, failure and JSend error-body parsing flow as
 * CreateAssetV2Callback, but carries CAICreationResponse.
 */
package cai.acquisition

import app.core.ServiceLocator
import com.lorberio.lib.cai.CAIException
import com.lorberio.lib.cai.api.CAICreationResponse
import com.lorberio.lib.network.JSendResponse
import com.lorberio.lib.network.Results
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback class, which will handle the response from the "Create Snapshot" call
 */
internal class SnapshotCreateCallback(private val callback: ResultCallback<CAICreationResponse>) :
    Callback<JSendResponse<CAICreationResponse>> {

    /**
     * Handle a failed call
     */
    override fun onFailure(call: Call<JSendResponse<CAICreationResponse>>, t: Throwable) {
        // There was no HTTP response, so no status code is attached.
        callback.onFailure(CAIException("Create Snapshot Network failure", t))
    }

    /**
     * Handle a successful or error response
     */
    override fun onResponse(
        call: Call<JSendResponse<CAICreationResponse>>,
        response: Response<JSendResponse<CAICreationResponse>>
    ) {
        if (Results.isSuccess(response)) {
            // Success is assumed to carry a body whose data is handed on.
            callback.onSuccess(response.body()!!.data)
        } else {
            try {
                // The data is parsed as Void because only the message field matters.
                val type = Types.newParameterizedType(
                    JSendResponse::class.java,
                    Void::class.java
                )
                val adapter: JsonAdapter<JSendResponse<Void?>> =
                    ServiceLocator.instance.moshi.adapter<JSendResponse<Void?>>(type)

                // Any null or unparsable error body throws into the catch below.
                val result = adapter.fromJson(response.errorBody()!!.string())!!

                // For example, a 400 with a JSend message yields that message and code 400.
                callback.onFailure(CAIException(result.message ?: "Unknown error", response.raw().code))

            } catch (e: Exception) {
                // The status code is kept even when the body cannot be read.
                callback.onFailure(CAIException("Unknown error", response.raw().code))
            }
        }
    }
}
