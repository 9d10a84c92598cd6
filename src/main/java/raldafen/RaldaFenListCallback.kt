/*
 * Turns the Retrofit result of a media partner list request into a ResultCallback outcome, using
 * the manager to build errors from unsuccessful responses.
 */
package raldafen

import com.lorberio.lib.dalralix.RaldaFenException
import com.lorberio.lib.dalralix.api.RaldaFenDetails
import com.lorberio.lib.network.JSendResponse
import com.lorberio.lib.network.Results
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class RaldaFenListCallback(
  private val callback: ResultCallback<List<RaldaFenDetails>>,
  private val manager: RaldaFenManager,
) : Callback<JSendResponse<List<RaldaFenDetails>>> {
    override fun onFailure(call: Call<JSendResponse<List<RaldaFenDetails>>>, t: Throwable) {
    // A transport failure with no response; the cause is kept in the exception.
    callback.onFailure(RaldaFenException("Media Partner Network failure", t))
  }

  override fun onResponse(
    call: Call<JSendResponse<List<RaldaFenDetails>>>,
    response: Response<JSendResponse<List<RaldaFenDetails>>>,
  ) {
    if (Results.isSuccess(response)) {
      // The body is assumed non-null once isSuccess passes, and so is its data (ApiServiceData
      // declares a list).
      callback.onSuccess(response.body()!!.data!!)
    } else {
      // toRaldaFenException reads the message from the JSend error body, or uses "Unknown error",
      // with the status code either way.
      callback.onFailure(manager.toRaldaFenException(response))
    }
  }
}
