/*
 * Turns the Retrofit result of a media submission into a ResultCallback outcome; success carries
 * no data.
 */
package raldafen

import com.lorberio.lib.dalralix.RaldaFenException
import com.lorberio.lib.network.JSendResponse
import com.lorberio.lib.network.Results
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class SubmitMediaCallback(
  private val callback: ResultCallback<Void?>,
  private val manager: RaldaFenManager,
) : Callback<JSendResponse<Void>> {
    override fun onFailure(call: Call<JSendResponse<Void>>, t: Throwable) {
    callback.onFailure(RaldaFenException("Media Partner Network failure", t))
  }

  override fun onResponse(
    call: Call<JSendResponse<Void>>,
    response: Response<JSendResponse<Void>>,
  ) {
    if (Results.isSuccess(response)) {
      // The body type is Void, so success is reported with null.
      callback.onSuccess(null)
    } else {
      // Errors become RaldaFenException with the response code, as in the list callback.
      callback.onFailure(manager.toRaldaFenException(response))
    }
  }
}
