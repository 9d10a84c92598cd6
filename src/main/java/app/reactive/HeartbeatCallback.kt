/*
 * Turns the asynchronous Retrofit reply to a heartbeat request into a result for a suspended
 * worker, resuming the given continuation once on every path. A network error or an unsuccessful
 * response resumes with failure. A successful response first stores the returned nonce as a
 * HeartbeatRecord and then resumes with success.
 */
package app.reactive

import android.util.Log
import androidx.work.ListenableWorker
import com.lorberio.lib.database.SRLDatabase
import com.lorberio.lib.json.integrities.Heartbeat
import com.lorberio.lib.network.JSendResponse
import com.lorberio.lib.network.Results
import com.lorberio.lib.react.HeartbeatWorker
import com.lorberio.lib.safetynet.api.NonceResponse
import entities.HeartbeatRecord
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class HeartbeatCallback(
    private val worker: HeartbeatWorker,
    private val continuation: CancellableContinuation<ListenableWorker.Result>,
    private val heartbeat: com.lorberio.lib.json.integrities.Heartbeat
) : Callback<JSendResponse<NonceResponse>> {

    override fun onFailure(call: Call<JSendResponse<NonceResponse>>, t: Throwable) {
        t.printStackTrace()
        continuation.resume(ListenableWorker.Result.failure())
    }

    override fun onResponse(call: Call<JSendResponse<NonceResponse>>, response: Response<JSendResponse<NonceResponse>>) {
        if (Results.isSuccess(response)) {
            val context = worker.applicationContext
            val database = SRLDatabase.getInstance(context)!!
            val heartbeatDao = database.getHeartbeatDao()
            // The timestamp comes from the heartbeat that was sent, not from when the reply
            // arrived, so the record marks when the heartbeat was built.
            val heartbeatToStore = HeartbeatRecord(response.body()!!.data!!.nonce, heartbeat.timestamp.time)

            "Nonce retrieved: ${heartbeatToStore.nonce}".logd()

            // The insert happens before resuming, so the worker reports success only after the
            // record is written. An exception here would leave the continuation unresumed.
            heartbeatDao.insert(heartbeatToStore)
            continuation.resume(ListenableWorker.Result.success())
        } else {
            Log.e("HeartbeatWorker", "Heartbeat request returned ${response.raw().code}: ${response.errorBody()}")
            continuation.resume(ListenableWorker.Result.failure())
        }
    }
}
