package com.lorberio.lib.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Forwards received pulses to [DeviceTimeHeartbeatService].
 */
class HeartbeatPulseReceiver : BroadcastReceiver() {
    /**
     * Runs on the main thread; a pulse starts the service, which sends the heartbeats.
     */
    override fun onReceive(context: Context, intent: Intent) {
        context.startService(Intent(context, DeviceTimeHeartbeatService::class.java))
    }
}
