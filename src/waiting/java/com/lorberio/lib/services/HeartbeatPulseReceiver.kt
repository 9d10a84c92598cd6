package com.lorberio.lib.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Forwards received pulses to [DeviceTimeHeartbeatService].
 */
class HeartbeatPulseReceiver : BroadcastReceiver() {
    /**
     * Runs on the main thread; all pulse handling is left to handlePulse.
     */
    override fun onReceive(context: Context, intent: Intent) {
        DeviceTimeHeartbeatService.handlePulse(context, intent)
    }
}
