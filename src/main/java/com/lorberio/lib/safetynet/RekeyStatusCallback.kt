package com.lorberio.lib.safetynet

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.lorberio.lib.network.JSendResponse
import com.lorberio.lib.safetynet.api.SignatureStatus
import com.lorberio.lib.safetynet.api.Status
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import preferences.PreferenceStore

internal class RekeyStatusCallback(private val worker: RekeyCheckWorker, private val continuation: CancellableContinuation<ListenableWorker.Result>):
    Callback<JSendResponse<SignatureStatus>> {

    override fun onFailure(call: Call<JSendResponse<SignatureStatus>>, t: Throwable) {
        continuation.resume(ListenableWorker.Result.retry())
    }

    override fun onResponse(call: Call<JSendResponse<SignatureStatus>>, response: Response<JSendResponse<SignatureStatus>>) {

        // Unsuccessful responses, and statuses other than REFRESH_REQUIRED, still end in success,
        // so they never trigger a retry.
        if (response.isSuccessful) {
            if (response.body()?.data?.status == Status.REFRESH_REQUIRED) {

                // The flag is stored as the string "true".
                PreferenceStore.get(worker.applicationContext).put("SAFETYNET_REKEY_REQUIRED", true.toString())

                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiresBatteryNotLow(true)
                    .build()

                // Exponential backoff starts at 30000 ms, so retries wait roughly 30 s, 60 s, 120
                // s and so on.
                val request = OneTimeWorkRequestBuilder<SafetyNetWorker>()
                    .setConstraints(constraints)
                    .setBackoffCriteria(
                        BackoffPolicy.EXPONENTIAL,
                        30000L,
                        TimeUnit.MILLISECONDS)
                    .build()

                // REPLACE cancels any pending or running work with this name, so only one such job
                // exists.
                WorkManager.getInstance(worker.applicationContext).enqueueUniqueWork("srl_safetynet_worker",
                    ExistingWorkPolicy.REPLACE, request)
            }
        }

        continuation.resume(ListenableWorker.Result.success())
    }
}
