package com.lorberio.lib.react

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.auth.AuthTokenHelper
import com.lorberio.lib.database.SRLDatabase
import com.lorberio.lib.json.integrities.Heartbeat
import com.lorberio.lib.network.ApiServiceData
import app.core.ServiceLocator
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import app.reactive.HeartbeatCallback
import app.sdk.Lorberio
import kotlin.coroutines.resume

class HeartbeatWorker(
    appContext: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(appContext, workerParameters) {
    override suspend fun doWork(): Result = coroutineScope {
        // doWork stays suspended until HeartbeatCallback resumes the continuation with the
        // heartbeat's outcome.
        val result = suspendCancellableCoroutine<Result> { continuation ->
            try {
                val registry = ServiceLocator.instance
                val apiService = registry.getService(ApiServiceData::class.java)
                val db = SRLDatabase.getInstance(applicationContext)!!
                // pending tells the server whether unsynced rows exist at the moment the heartbeat
                // is built.
                val heartbeat = Heartbeat(syncPending = db.getSyncDao().getCount() > 0)
                val authorization = AuthTokenHelper.getAuthorizationHeader(applicationContext)
                val call = apiService.sendHeartbeat(authorization, heartbeat)
                call.enqueue(HeartbeatCallback(this@HeartbeatWorker, continuation, heartbeat))
            } catch (ex: Exception) {
                ex.printStackTrace()
                continuation.resume(Result.failure())
            }
        }
        // Pending records sync only after a successful heartbeat, and the worker returns the
        // heartbeat's result, not the sync's.
        if (result == Result.success()) {
            suspendCancellableCoroutine<Result> { continuation ->
                val sdk = Lorberio.instance!!
                val store = sdk.getStore()
                if (store.hasPendingRecords()) {
                    store.syncPending()
                }
                continuation.resume(Result.success())
            }
        }
        return@coroutineScope result
    }
}
