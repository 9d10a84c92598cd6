/*
 * Pairs each finished-media broadcast with the oldest row of its type still marked as processing,
 * and fills in the final path, content hash and file modification time. register installs one
 * receiver for two actions: the photo action constant and a video action read from resources.
 * onReceive treats any action other than the photo one as a video. The database work runs in an IO
 * coroutine under a lock on the companion object.
 */
package capture.listeners

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.feature.persistance.db.AppDatabase
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Completes the processing row processingEntry inserted when the hash workers report the saved copy
 * (photo: type 1, video: type 3). A photo lost before its worker (imageSaveFailure) never got a row:
 * processingEntry runs only on the success callback. Registered for the process, so a worker that
 * ends after the capture screen closed still completes its row.
 */
class ProcessedMediaReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val app = context.applicationContext
        // One report at a time, so two reports close together complete two rows, not the same one.
        CoroutineScope(Dispatchers.IO).launch { synchronized(Companion) {
            val dao = AppDatabase.getInstance(app)!!.uploadDao()
            // A broadcast without a path leaves every row untouched.
            val path = intent.getStringExtra("IMAGE_ABSOLUTE_PATH") ?: return@launch
            // Rows are matched by age, not by id. The oldest pending row of the type is taken to
            // belong to this report.
            val record = (if (intent.action == IMAGE_SUCCESS) dao.getOldestPendingType1() else dao.getOldestPendingType3())
                ?: return@launch
            record.path = path
            record.contentHash = intent.getStringExtra("contentHash")
            record.processing = false
            // File.lastModified returns 0 when nothing exists at the path.
            record.dateModified = File(path).lastModified()
            dao.update(record)
        } }
    }

    companion object {
        private const val IMAGE_SUCCESS = "com.lorberio.srllib.imageSuccessfullySaved"

        fun register(context: Context) {
            val filter = IntentFilter(IMAGE_SUCCESS)
            filter.addAction(context.getString(R.string.srl_video_processing_success_intent))
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching it. Each call
            // registers another receiver instance.
            context.registerReceiver(ProcessedMediaReceiver(), filter, Context.RECEIVER_NOT_EXPORTED)
        }
    }
}
