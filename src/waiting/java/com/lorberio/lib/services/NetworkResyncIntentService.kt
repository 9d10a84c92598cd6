/*
 * Flushes stored crashes and runs a storage sync as queued background work, then re-arms a
 * one-minute alarm while either still has work left. onCreate builds the shared PendingIntent
 * aimed at NetworkResyncBroadcastReceiver, along with both helpers. onHandleWork clears any
 * pending alarm, does the work, and on leftovers calls scheduleNetworkSyncServiceAlarm. When that
 * alarm fires, the receiver enqueues this service again, closing the loop.
 */
package com.lorberio.lib.services

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import gc.SyncManager
import nb.SyncFactory
import sb.CrashHelper
import java.util.Calendar

/**
 * Lorberio's storage sync intent service. Runs the crash helper and the sync
 * manager, and schedules itself again a minute later while either of them
 * still has work pending.
 */
class NetworkResyncIntentService : JobIntentService() {

    lateinit var syncManager: SyncManager
    lateinit var crashHelper: CrashHelper

    private fun scheduleNetworkSyncServiceAlarm() {
        try {
            val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Cancelling first leaves at most one alarm registered for this PendingIntent.
            alarmManager.cancel(pendingIntent)

            // RTC uses wall-clock time and does not wake the device, so a sleeping device gets the
            // alarm later than one minute.
            alarmManager.setExact(
                AlarmManager.RTC,
                Calendar.getInstance().timeInMillis + ONE_MINUTE,
                pendingIntent
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate() {
        super.onCreate()

        intent = Intent(this, NetworkResyncIntentService::class.java)
        // Kept in the companion, so every instance cancels and sets the same alarm.
        pendingIntent = PendingIntent.getBroadcast(
            this,
            0,
            Intent(this, NetworkResyncBroadcastReceiver::class.java),
            0
        )

        crashHelper = CrashHelper(this)
        syncManager = SyncFactory.instance!!.createSyncManager()
    }

    override fun onHandleWork(intent: Intent) {
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Clearing the alarm at the start keeps runs queued by the receiver and by
        // ImageHashService from stacking extra alarms.
        alarmManager.cancel(pendingIntent)

        try {
            crashHelper.flushCrashes()
            syncManager.syncNow()

        } catch (e: Exception) {
            e.printStackTrace()

        } finally {
            // Checked in finally, so a failed flush or sync still re-arms the alarm while work
            // remains; an exception from flushCrashes also skips syncNow.
            if (syncManager.hasPendingSync() || crashHelper.hasCrashes()) {
                scheduleNetworkSyncServiceAlarm()
            }
        }
    }

    companion object {
        private const val TAG = "NetworkResyncIntentServ"
        const val JOB_ID = 9007
        private const val ONE_MINUTE = 60000L
        private var intent: Intent? = null
        private var pendingIntent: PendingIntent? = null

        @JvmStatic
        fun enqueueWork(context: Context) {
            // An empty Intent suffices because onHandleWork reads nothing from it.
            enqueueWork(context, NetworkResyncIntentService::class.java, JOB_ID, Intent())
        }
    }
}
