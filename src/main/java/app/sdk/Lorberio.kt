/*
 * Holds the SDK's runtime state in one companion-held instance and drives background work through
 * WorkManager. scheduleWorkers enqueues a one-shot SafetyNet check and a 90-day rekey check. On
 * API 24 and later it can add retrospective image and video scans and an hourly heartbeat, and on
 * older releases it toggles the camera broadcast receiver instead. Registered extension providers
 * are filtered by interface for image and video work and collected into name-keyed models. reset
 * wipes database tables, keystore entries, scheduled work and flags, so a later scheduleWorkers
 * call can enqueue again, and the last processed media IDs only move forward and are mirrored to
 * preferences.
 */
package app.sdk

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest

import app.crash.CrashStore
import app.extension.ExtensionProvider
import app.extension.FrameListener
import app.extension.OverlayListener
import app.reactive.CameraBroadcastReceiver
import app.reactive.SafetyNetScheduler
import app.sync.MediaSyncer

import com.lorberio.lib.database.SRLDatabase
import com.lorberio.lib.extension.base.model.ExtensionModel
import com.lorberio.lib.react.HeartbeatWorker
import com.lorberio.lib.react.RetrospectiveImageWorker
import com.lorberio.lib.react.RetrospectiveVideoWorker
import com.lorberio.lib.safetynet.RekeyCheckWorker
import com.lorberio.lib.safetynet.SafetyNetWorker

import java.security.KeyStore
import java.util.concurrent.TimeUnit

import preferences.PreferenceStore

import mediametadata.ImageExtension
import mediametadata.VideoExtension

import security.KeyPairFactory

/**
 * Internal constructor; the single instance is held in the companion and keeps a Context, which the
 * lint suppression covers.
 */
public class Lorberio internal constructor() {
    public companion object {
        @SuppressLint("StaticFieldLeak")
        @JvmStatic
        var instance : Lorberio? = null
    }

    /**
     * Must be assigned before scheduleWorkers, reset or the ID setters run; each of them reads it,
     * and lateinit throws if it is unset.
     */
    internal lateinit var context: Context
    internal var version : String? = null
    internal var defaultExceptionHandler : Thread.UncaughtExceptionHandler? = null
    internal var crashStore : CrashStore? = null
    internal var retrospectiveEnabled : Boolean = false
    internal var heartbeatEnabled : Boolean = false
    internal var reactiveEnabled : Boolean = false
    /**
     * Guards scheduleWorkers so that its work is enqueued once per instance, until reset sets this
     * back to false.
     */
    internal var safetyNetScheduled : Boolean = false
    internal var imageListener : ImageExtension? = null
    internal var videoListener : VideoExtension? = null
    internal var pendingUris : ArrayList<Uri> = ArrayList()
    internal var lastUri : Uri?= null
    /**
     * In-memory high-water mark; while it is null, the next setLastImageId call always stores its
     * ID.
     */
    internal var lastImageId : Long? = null
    internal var lastVideoId : Long? = null
    internal var batchSyncEnabled : Boolean = false
    internal var lorberioComponent: Any? = null

    /**
     * The MediaSyncer is created on the first getStore call and reused afterwards; lazy's default
     * mode synchronizes that first creation.
     */
    internal val lazyStore = lazy {
        MediaSyncer()
    }
    /**
     * Cancels six unique work names by exact string, so the names used when enqueuing must match.
     * Cancelling a name that has no work does nothing.
     */
    private fun cancelReactiveWork() {
        val workManager = WorkManager.getInstance(context)
        workManager.cancelUniqueWork("srl_reactive_image_listening")
        workManager.cancelUniqueWork("srl_reactive_image_retro")
        workManager.cancelUniqueWork("srl_reactive_video_listening")
        workManager.cancelUniqueWork("srl_reactive_video_retro")
        workManager.cancelUniqueWork("srl_reactive_heartbeat")
        workManager.cancelUniqueWork("srl_reactive_batch_sync")
    }
    /**
     * Runs only when scheduled is true and nothing has been scheduled yet. For example, after two
     * calls with true only the first enqueues, and a call with false returns without touching the
     * flag.
     */
    internal fun scheduleWorkers(scheduled  : Boolean){
        if(safetyNetScheduled || !scheduled){
            return
        }
        safetyNetScheduled = scheduled
        // The SafetyNet job waits until the device has a connected network and the battery is not
        // low.
        val constraints =
            Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true).build()

        // If the worker asks to retry, WorkManager waits with exponential backoff starting from
        // its default delay.
        val safetyNetWorkRequest =
            OneTimeWorkRequest.Builder(SafetyNetWorker::class.java)
                .setConstraints(constraints)
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    WorkRequest.DEFAULT_BACKOFF_DELAY_MILLIS,
                    TimeUnit.MILLISECONDS
                )
                .build()
        // REPLACE cancels any pending run under this name, so the newest request wins.
        WorkManager.getInstance(context).enqueueUniqueWork(
            "srl_safetynet_worker",
            ExistingWorkPolicy.REPLACE,
            safetyNetWorkRequest
        )
        val constraintsRekey = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).setRequiresBatteryNotLow(true).build()
        // Interval and flex are both 90 days (3 × 30), so each run may fall anywhere within its
        // 90-day period.
        val rekeyWorkRequest = PeriodicWorkRequest.Builder(RekeyCheckWorker::class.java, 3L * 30, TimeUnit.DAYS, 3L * 30, TimeUnit.DAYS)
            .setConstraints(constraintsRekey)
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                WorkRequest.DEFAULT_BACKOFF_DELAY_MILLIS,
                TimeUnit.MILLISECONDS
            )
            .build()

        // KEEP leaves an existing rekey schedule in place, so scheduling again does not restart
        // the 90-day clock.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("rekey_check_work", ExistingPeriodicWorkPolicy.KEEP, rekeyWorkRequest)

        // Below API 24 this code falls to the broadcast-receiver branch instead of using
        // WorkManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if(retrospectiveEnabled) {
                SafetyNetScheduler.setImageRetrospectiveEnabled(context, false)
                // The unique name srl_reactive_image_retro matches the one cancelled in
                // cancelReactiveWork, and the tag allows lookup by tag as well.
                val retrospectiveImageRequest = OneTimeWorkRequest.Builder(RetrospectiveImageWorker::class.java)
                    .addTag("srl_reactive_image_retro_tag")
                    .build()
                WorkManager.getInstance(context)
                    .enqueueUniqueWork(
                        "srl_reactive_image_retro",
                        ExistingWorkPolicy.REPLACE,
                        retrospectiveImageRequest
                    )
                SafetyNetScheduler.setVideoRetrospectiveEnabled(context, false)
                val retrospectiveVideoRequest = OneTimeWorkRequest.Builder(RetrospectiveVideoWorker::class.java)
                    .addTag("srl_reactive_video_retro_tag")
                    .build()
                WorkManager.getInstance(context).enqueueUniqueWork("srl_reactive_video_retro",
                    ExistingWorkPolicy.REPLACE, retrospectiveVideoRequest)

                // Nested inside the retrospective branch, so the heartbeat is never scheduled
                // while retrospective is off.
                if(heartbeatEnabled) {
                    val heartbeatConstraints =
                        Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED)
                            .setRequiresBatteryNotLow(true).build()

                    // Repeats every 60 minutes under the same constraints as the other jobs.
                    // REPLACE below restarts the period each time this path runs.
                    val heartbeatRequest =
                        PeriodicWorkRequest.Builder(HeartbeatWorker::class.java, 60L, TimeUnit.MINUTES)
                            .setConstraints(heartbeatConstraints)
                            .build()
                    WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                        "srl_reactive_heartbeat",
                        ExistingPeriodicWorkPolicy.REPLACE,
                        heartbeatRequest
                    )
                }
            }else {
                // With retrospective off, this also cancels heartbeat, listening and batch-sync
                // work left over from earlier runs.
                cancelReactiveWork()
            }
        } else {
            // Older releases toggle the camera broadcast receiver instead of scheduling workers
            val componentName = ComponentName(context, CameraBroadcastReceiver::class.java)
            if (retrospectiveEnabled) {
                // DONT_KILL_APP keeps the app process alive while the component state changes.
                context.packageManager.setComponentEnabledSetting(
                    componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP
                )
            } else {
                context.packageManager.setComponentEnabledSetting(
                    componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
                )
            }
        }
    }
    /**
     * Registered providers; the three extension getters below read them in list order.
     */
    internal var extensions: List<ExtensionProvider> = ArrayList()
    /**
     * Keeps registration order. A provider that implements both FrameListener and OverlayListener
     * appears both here and in getVideoExtensions.
     */
    fun getImageExtensions(): List<FrameListener> {
        val extensionList = ArrayList<FrameListener>()
        extensions.forEach {
            if(it is FrameListener) {
                extensionList.add(it)
            }
        }
        return extensionList
    }

    /**
     * Providers that return no model are skipped. A later model with the same name overwrites the
     * earlier one but keeps the first insertion position. Returns null instead of an empty map
     * when no provider contributes.
     */
    internal fun getExtensionModels() : Map<String,ExtensionModel>? {
        val extensionModels = LinkedHashMap<String,ExtensionModel>()
        extensions.forEach {
            val model = it.getExtension() ?: return@forEach
            extensionModels[model.name] = model
        }
        return if(extensionModels.isEmpty()) null else extensionModels
    }

    internal fun getVideoExtensions(): List<OverlayListener> {
        val extensionList = ArrayList<OverlayListener>()
        extensions.forEach {
            if(it is OverlayListener) {
                extensionList.add(it)
            }
        }
        return extensionList
    }
    internal fun getStore() : MediaSyncer {
        return lazyStore.value
    }

    // Clears stored records, signing keys, scheduled work and in-memory state
    internal fun reset() {
        // The !! throws before anything is cleared if no database instance is returned.
        val database = SRLDatabase.getInstance(context)!!
        database.getSyncDao().clear()
        database.getSettingsDao().clear()
        database.getHeartbeatDao().clear()
        // Failures while deleting these two aliases are only logged, so the rest of the reset
        // still runs.
        try {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)
            keyStore.deleteEntry("lorberio_keystore_alias")
            keyStore.deleteEntry("lorberio_keystore_alias_v21")
        }catch(e : Exception){
            e.printStackTrace()
        }
        cancelReactiveWork()
        retrospectiveEnabled = false
        reactiveEnabled = false
        heartbeatEnabled = false
        lastUri = null
        lastImageId = null
        lastVideoId = null
        // With this flag false again, the next scheduleWorkers(true) call enqueues all work once
        // more.
        safetyNetScheduled = false
        // Clears KeyPairFactory's in-memory private key together with the keystore entries.
        KeyPairFactory.privateKey = null
        // This block sits outside any try, so a keystore error here reaches the caller after all
        // other state has already been cleared.
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        if (keyStore.containsAlias("srl_persistent_signature_key")) {
            keyStore.deleteEntry("srl_persistent_signature_key")
        }
        if (keyStore.containsAlias("srl_persistent_signature_alt_key")) {
            keyStore.deleteEntry("srl_persistent_signature_alt_key")
        }
    }

    /**
     * Accepts only strictly larger IDs. For example, with 10 stored, 12 is saved to memory and
     * preferences, while 10 or 8 returns with nothing changed.
     */
    internal fun setLastImageId(id: Long) {
        val lastImageId = lastImageId
        if(lastImageId != null) {
            if (!(id > lastImageId)) {
                return
            }
        }
        this.lastImageId = id
        PreferenceStore.getInstance(context).putString("LAST_PROCESSED_IMAGE_ID",id.toString())
    }

    /**
     * Follows the same forward-only rule as setLastImageId, persisted as a string under its own
     * video key.
     */
    internal  fun setLastVideoId(id: Long) {
        val lastVideoId = lastVideoId
        if(lastVideoId != null){
            if(!(id > lastVideoId)){
                return
            }
        }
        this.lastVideoId = id
        PreferenceStore.getInstance(context).putString("LAST_PROCESSED_VIDEO_ID",id.toString())
    }

}
