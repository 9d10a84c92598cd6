/*
 * Turns the resync alarm set by NetworkResyncIntentService into a queued run of that service.
 */
package com.lorberio.lib.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NetworkResyncBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        NetworkResyncIntentService.enqueueWork(context)
    }
}
