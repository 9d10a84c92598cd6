package com.lorberio.lib.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.auth.AuthTokenHelper
import app.auth2.AuthTokenManager
import app.core.ServiceLocator
import app.sdk.Lorberio
import com.lorberio.lib.database.SRLDatabase
import com.lorberio.lib.json.integrities.Heartbeat
import com.lorberio.lib.network.ApiServiceData
import entities.HeartbeatRecord
import preferences.PreferenceStore
import java.util.Timer
import java.util.TimerTask

/**
 * Sends a heartbeat as soon as it starts and then every 30 seconds. Each successful reply's nonce
 * overwrites the stored "lorberio_heartbeat_nonce".
 */
class DeviceTimeHeartbeatService : Service() {

    internal var apiService: ApiServiceData? = null;
    val timer = Timer()
    private var scheduled = false

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        apiService = ServiceLocator.instance.getService(ApiServiceData::class.java)
    }

    override fun onDestroy() {
        // Stops the timer thread, so no heartbeat runs after the service is destroyed.
        timer.cancel()
        super.onDestroy()
    }

    /**
     * A delay of 0 means the first heartbeat is sent at once, then every 30 * 1000 ms.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Define a task that will run every 30 seconds
        val task = object : TimerTask() {
            override fun run() {
                // The authorization header is read only inside the authenticate callback.
                AuthTokenManager.authenticate(this@DeviceTimeHeartbeatService) {
                        try {
                            val heartbeat = Heartbeat()
                            // execute() is synchronous and runs on the callback's thread, not the
                            // main thread.
                            val jSendResponse = apiService!!.sendHeartbeat(
                                AuthTokenHelper.getAuthorizationHeader(applicationContext),
                                heartbeat
                            ).execute()
                            if (jSendResponse.isSuccessful) {
                                val data = jSendResponse.body()!!.data!!
                                val nonce = data.nonce
                                PreferenceStore.getInstance(applicationContext)
                                    .putString("lorberio_heartbeat_nonce", nonce)

                                val config = Lorberio.instance
                                if (config != null && config.retrospectiveEnabled) {
                                    // Only when retrospective mode is on, the nonce is stored with
                                    // the heartbeat's own timestamp in milliseconds.
                                    SRLDatabase
                                        .getInstance(this@DeviceTimeHeartbeatService)!!
                                        .getHeartbeatDao().insert(
                                            HeartbeatRecord(
                                                nonce,
                                                heartbeat.timestamp.time
                                            )
                                        )
                                }
                            }
                        } catch (e: Exception) {
                            // Failures are only logged; the next tick tries again.
                            e.printStackTrace()
                        }
                    }
            }
        }

        // Schedule the task with a 30-second interval, on the first start only: a later start
        // while the service runs adds no second task.
        if (!scheduled) timer.schedule(task, 0, 30 * 1000)
        scheduled = true

        return super.onStartCommand(intent, flags, startId)
    }
}
