package com.lorberio.lib.safetynet

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.auth.AuthTokenHelper
import app.core.ServiceLocator
import com.lorberio.lib.network.ApiServiceData
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

class RekeyCheckWorker(appContext: Context, workerParameters: WorkerParameters):
    CoroutineWorker(appContext, workerParameters) {

    override suspend fun doWork(): Result {

        return coroutineScope {
            val apiServiceData = ServiceLocator.instance.getService(ApiServiceData::class.java)

            // Suspends until RekeyStatusCallback resumes. The Result it passes, retry on network
            // failure and success otherwise, becomes this worker's result.
            suspendCancellableCoroutine { continuation ->
                apiServiceData.getKeyStatus(AuthTokenHelper.getAuthorizationHeader(applicationContext)).enqueue(
                    RekeyStatusCallback(this@RekeyCheckWorker, continuation))
            }
        }
    }
}
