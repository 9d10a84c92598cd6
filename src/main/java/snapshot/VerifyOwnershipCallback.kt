/*
 * Relays the result of an ownership check to the wrapped SnapshotCallback.
 * SnapshotManager.retrieveOwnershipList makes the request only after checking that the user id
 * list is not empty.
 */
package snapshot

import com.lorberio.lib.network.JSendResponse
import com.lorberio.lib.network.Results
import com.lorberio.lib.snapshot.SnapshotException
import com.lorberio.lib.snapshot.api.OwnershipResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class VerifyOwnershipCallback(private val callback: SnapshotCallback<OwnershipResponse>) : Callback<JSendResponse<OwnershipResponse>> {
    override fun onFailure(call: Call<JSendResponse<OwnershipResponse>>, t: Throwable) {
        callback.onError(SnapshotException("Verify Ownership Network failure", t))
    }

    override fun onResponse(call: Call<JSendResponse<OwnershipResponse>>, response: Response<JSendResponse<OwnershipResponse>>) {
        if(Results.isSuccess(response)) {
            callback.onSuccess(response.body()!!.data)
        } else {
            // Any failed status gives the same message without its code.
            callback.onError(SnapshotException("Couldn't verify ownership"))
        }
    }
}
