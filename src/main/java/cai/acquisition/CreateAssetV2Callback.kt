/*
 * Turns Retrofit results of the create-with-local-thumbnail call into ResultCallback calls. A
 * success passes on the JSend data payload. A network failure or an unsuccessful response becomes
 * a CAIException. For error responses, the error body is parsed as a JSend envelope to get its
 * message.
 */
package cai.acquisition

import app.core.ServiceLocator
import com.lorberio.lib.cai.CAIException
import com.lorberio.lib.cai.api.CAICreationResponseV2
import com.lorberio.lib.network.JSendResponse
import com.lorberio.lib.network.Results
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 *  Callback class, which will handle the response from the "CreateAsset with local thumbnail/manifest" call
 */
internal class CreateAssetV2Callback(private val callback: ResultCallback<CAICreationResponseV2>) :
    Callback<JSendResponse<CAICreationResponseV2>> {
    /**
     * Reached when no HTTP response arrived, so the throwable is wrapped with no status code.
     */
    override fun onFailure(call: Call<JSendResponse<CAICreationResponseV2>>, t: Throwable) {
        // Called when failed
        callback.onFailure(CAIException("Create Snapshot Network failure", t))
    }

    override fun onResponse(
        call: Call<JSendResponse<CAICreationResponseV2>>,
        response: Response<JSendResponse<CAICreationResponseV2>>
    ) {
        // Results.isSuccess decides the branch, and the body is assumed non-null on success.
        if (Results.isSuccess(response)) {
            // Called when successful
            callback.onSuccess(response.body()!!.data)
        } else {
            // Called when the call was unsuccessful and need to parse out the JSend response error
            try {
                // The data type is Void because only the envelope's message is used from an error
                // body.
                val type = Types.newParameterizedType(
                    JSendResponse::class.java,
                    Void::class.java
                )
                val adapter: JsonAdapter<JSendResponse<Void?>> =
                    ServiceLocator.instance.moshi.adapter<JSendResponse<Void?>>(type)

                // A missing error body, a null parse result or malformed JSON throws here and
                // falls through to the catch.
                val result = adapter.fromJson(response.errorBody()!!.string())!!

                // The HTTP status travels with the exception, and a missing message becomes
                // "Unknown error".
                callback.onFailure(CAIException(result.message ?: "Unknown error", response.raw().code))

            } catch (e: Exception) {
                // For example, a 500 response with a non-JSON body reports "Unknown error" with
                // code 500.
                callback.onFailure(CAIException("Unknown error", response.raw().code))
            }
        }
    }
}
