/*
 * Robolectric tests of the SDK's start-up. The first test checks which unique work the app's flags
 * schedule and that the camera receiver stays disabled. The second registers a media provider
 * whose items lack dates and runs each reactive and retrospective worker directly. It then checks
 * that the failing item leaves the count of Bluetooth discovery receivers unchanged.
 */
package app.sdk

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.lorberio.lib.react.ProcessImageWorker
import com.lorberio.lib.react.ProcessVideoWorker
import com.lorberio.lib.react.RetrospectiveImageWorker
import com.lorberio.lib.react.RetrospectiveVideoWorker
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.content.ComponentName
import android.content.pm.PackageManager
import androidx.work.WorkManager
import app.reactive.CameraBroadcastReceiver
import com.lorberio.lorberioCapture.AppTestRunner
import com.lorberio.lorberioCapture.LorberioCaptureApp
import com.lorberio.lorberioCapture.installedAndOnline
import com.lorberio.lorberioCapture.restartDataStores
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import preferences.Preferences

@RunWith(AppTestRunner::class)
class LorberioTest {
    private val app get() = RuntimeEnvironment.getApplication() as LorberioCaptureApp


    @Test
    fun withThisAppsFlagsOnlyAttestationAndRekeyAreScheduled() {
        installedAndOnline(app)
        Preferences.putBoolean(app, "privacy_accepted", true)
        app.initialize()
        val work = WorkManager.getInstance(app)
        assertEquals(1, work.getWorkInfosForUniqueWork("srl_safetynet_worker").get().size)
        assertEquals(1, work.getWorkInfosForUniqueWork("rekey_check_work").get().size)
        // Retrospective, reactive, heartbeat and batch work stay off, and so does the camera receiver.
        for (name in listOf("srl_reactive_image_retro", "srl_reactive_video_retro", "srl_reactive_heartbeat",
                "srl_reactive_image_listening", "srl_reactive_video_listening", "srl_reactive_batch_sync")) {
            // The work name serves as the assertion message, and each of these names must have no
            // entries.
            assertEquals(name, emptyList<Any>(), work.getWorkInfosForUniqueWork(name).get())
        }
        val receiver = ComponentName(app, CameraBroadcastReceiver::class.java)
        // MATCH_DISABLED_COMPONENTS lets the lookup find the receiver even while it is disabled;
        // without it the lookup would throw NameNotFoundException.
        assertFalse(app.packageManager.getReceiverInfo(receiver, PackageManager.MATCH_DISABLED_COMPONENTS).enabled)
    }

    /** The device's MediaStore (stand-in): a JPEG and an MP4, not taken by this SDK, listed without their dates. */
    class MediaStoreStandIn : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = null
        /**
         * Returns one row with exactly the requested columns: the MIME type chosen by whether the
         * path contains video, the display name clip, _id 7, and null for every other column, the
         * date columns included.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(projection!!).apply { addRow(projection.map { mapOf(MediaStore.MediaColumns.MIME_TYPE to
                if ("video" in uri.path!!) "video/mp4" else "image/jpeg", MediaStore.MediaColumns.DISPLAY_NAME to "clip", "_id" to 7)[it] }) }
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun aFailingMediaItemLeavesNoSensorPollingAndTriggeredWorkIsRetried() {
        installedAndOnline(app)
        app.initialize()
        Lorberio.instance!!.run { reactiveEnabled = true; retrospectiveEnabled = true }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
        // The number of receivers registered for Bluetooth ACTION_FOUND is the measure of sensor
        // polling, and idle is that count before any work runs.
        val polling = { shadowOf(app).getReceiversForIntent(Intent(BluetoothDevice.ACTION_FOUND)).size }
        val idle = polling()
        // Runs each task inline on the calling thread.
        val executor = Executor { it.run() }
        // Each worker gets fresh parameters with the uri as its triggering content uri, and the
        // progress and foreground updaters return futures that never complete.
        val params = { uri: String -> WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(),
            WorkerParameters.RuntimeExtras().apply { triggeredContentUris = listOf(Uri.parse(uri)) }, 0, executor,
            WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() }) }
        // Processing an item without its dates throws.
        for ((worker, uri) in listOf(::ProcessImageWorker to "content://media/external/images/media/7",
                ::ProcessVideoWorker to "content://media/external/video/media/7")) {
            // A worker that fails on the item must ask for a retry, and afterwards the receiver
            // count must be back at its idle value.
            assertEquals(uri, ListenableWorker.Result.retry(), runBlocking { worker(app, params(uri)).doWork() })
            assertEquals(uri, idle, polling())
        }
        // The retrospective scans meet the same item (id 7, after the last id 6): the failure ends them.
        Lorberio.instance!!.run { lastImageId = 6; lastVideoId = 6 }
        for (worker in listOf(::RetrospectiveImageWorker, ::RetrospectiveVideoWorker)) {
            // The retrospective workers let the NullPointerException escape doWork instead of
            // returning a result, and the receiver count must still be at its idle value.
            assertThrows(NullPointerException::class.java) { runBlocking { worker(app, params("")).doWork() } }
            assertEquals(idle, polling())
        }
    }
}

