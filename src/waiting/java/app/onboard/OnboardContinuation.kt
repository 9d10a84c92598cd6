/*
 * Reads the run's start time from the worker's input and clears the running flag. It then queries
 * each triggered content URI for file path, add date, MIME type and, on Android Q or later, the
 * pending flag. The first URI that passes the buffer checks, is not pending, has a qualifying add
 * date and is MP4 or 3GPP claims the running flag. That video is copied to a cache file and
 * handed, with audio and device metadata, to CalibrationManager. Later URIs are skipped once the
 * flag is set.
 */
package app.onboard

import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import androidx.work.ListenableWorker
import com.lorberio.lib.calibrations.VideoCalibrationWorker
import com.lorberio.lib.extensions.reactive.model.ReactVideoExtensionModel
import com.lorberio.lib.extensions.reactive.model.TimeStamps
import kotlinx.coroutines.suspendCancellableCoroutine
import mediametadata.Mp4MetadataParser
import sdk.SdkCore
import kotlin.coroutines.resume
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Turns the worker's triggered content URIs into at most one calibration run, and suspends until
 * CalibrationCallback resumes it with the result; with no run it ends with success at once.
 */
internal class OnboardContinuation(
        private val worker: VideoCalibrationWorker
) {

    /**
     * Returns whatever CalibrationCallback resumes with, or success at once when no URI starts a
     * calibration.
     */
    suspend fun execute(): ListenableWorker.Result {
        //Initialise variables
        worker.startTime = worker.inputData.getLong("srl_start_time", 0L)

        // The flag is cleared here because it is the single gate limiting this run to one
        // calibration.
        worker.running = false

        // Resumed by the calibration callback, or at once when no URI starts a calibration
        return suspendCancellableCoroutine { continuation ->
            //Onboard content changes
            worker.triggeredContentUris.forEach { uri ->
                if (worker.running) return@forEach
                if (worker.buffer.isValidUri(uri)) {
                    worker.applicationContext.contentResolver.apply {
                        //Construct query columns
                        val projection = arrayListOf(
                            MediaStore.MediaColumns.DATA,
                            MediaStore.MediaColumns.DATE_ADDED,
                            MediaStore.MediaColumns.MIME_TYPE
                        )
                        val apiLevel = Build.VERSION.SDK_INT
                        // IS_PENDING is requested only from API 29, where MediaStore has that
                        // column.
                        if (apiLevel >= Build.VERSION_CODES.Q) {
                            projection += MediaStore.MediaColumns.IS_PENDING
                        }

                        //Make query
                        val cursor = query(uri, projection.toTypedArray(), null, null, null)
                        // The map stays empty when the cursor is null or has no row, so the DATA
                        // lookup below gives null and the URI is skipped.
                        val metaData = HashMap<String, String>()
                        cursor?.apply {
                            if (moveToFirst()) {
                                projection.forEach {
                                    // Every column is read as a string, including the numeric
                                    // DATE_ADDED and IS_PENDING; a null column as "".
                                    metaData[it] = cursor.getString(cursor.getColumnIndex(it)) ?: ""
                                }
                            }
                        }
                        cursor?.close()

                        val dataPath = metaData[MediaStore.MediaColumns.DATA]
                        // getValue on IS_PENDING cannot miss here, because a non-null DATA means
                        // the row was read and every projected column was stored.
                        if (dataPath == null
                            || !worker.buffer.isValidPath(dataPath)
                            || (apiLevel >= Build.VERSION_CODES.Q
                                    && metaData.getValue(MediaStore.MediaColumns.IS_PENDING) == "1")) {
                            return@forEach
                        }

                        //Evaluate content with metadata
                        val dateAdded = metaData.getValue(MediaStore.MediaColumns.DATE_ADDED)
                        // An empty add date (a null column) also passes. For example, with start
                        // time 1000, "999" is skipped and "1000" is kept.
                        if (dateAdded.isEmpty() || dateAdded.toLong() >= worker.startTime) {
                            //Write location to memory
                            val mimeType = metaData[MediaStore.MediaColumns.MIME_TYPE]!!
                            if (mimeType !in arrayOf("video/mp4", "video/3gpp")) return@forEach
                            worker.apply {
                                // The flag is re-checked and claimed before any file I/O; the
                                // chosen URI is recorded on SdkCore as lastUri.
                                if (running) return@forEach
                                running = true
                                SdkCore.getInstance()!!.lastUri = uri
                            }
                            // The file name is fixed, so each run overwrites the same cache file,
                            // which CalibrationCallback deletes when it finishes.
                            val outputFile = File(worker.applicationContext.cacheDir, "obd_worker_temp.${
                                when (mimeType) {
                                    "video/mp4" -> "mp4"
                                    "video/3gpp" -> "3gp"
                                    else -> "jpg"
                                }
                            }")
                            // The copy uses 32 KiB chunks. If openInputStream returns null,
                            // nothing is copied and calibration still starts.
                            openInputStream(uri)?.use { input ->
                                FileOutputStream(outputFile).use { output ->
                                    val buffer = ByteArray(32 * 1024)
                                    var readLength: Int
                                    // read returns -1 only at end of stream, which ends the loop;
                                    // only readLength bytes of each chunk are written.
                                    while (input.read(buffer).also { readLength = it } >= 0) {
                                        output.write(buffer, 0, readLength)
                                    }
                                }
                            }
                            // Audio metadata is parsed from the content URI, not from the cache
                            // copy.
                            val audioMetaData = Mp4MetadataParser(worker.applicationContext, uri).parseAudioMetadata()
                            val videoExtensions = ReactVideoExtensionModel().apply {
                                // All three timestamps are set to the current time.
                                timeStamps = TimeStamps(Date(), Date(), Date())
                                atoms = audioMetaData.atoms
                                audioChannels = audioMetaData.audioChannels
                                osVersion = Build.VERSION.RELEASE
                                osBuildNumber = Build.DISPLAY

                                //Set device timezone
                                val tzDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.getDefault())
                                val formattedTimezone = SimpleDateFormat("Z", Locale.UK).format(tzDate.time)
                                // The "Z" pattern gives a form such as "+0530" (5 characters),
                                // which becomes "+05:30"; longer strings are kept as they are.
                                offset = if (formattedTimezone.length < 6) {
                                    formattedTimezone.substring(0, 3) + ":" + formattedTimezone.substring(3, 5)
                                } else {
                                    formattedTimezone
                                }

                                //Get auto timezone config for Settings.Global.AUTO_TIME_ZONE
                                autoTimeZone = Settings.Global.getInt(worker.applicationContext.contentResolver, Settings.Global.AUTO_TIME_ZONE, 0) == 1
                            }
                            // From here CalibrationCallback owns the continuation, and the
                            // coroutine stays suspended until one of its callbacks resumes it.
                            CalibrationManager(worker.applicationContext).createCalibration(videoExtensions, outputFile, CalibrationCallback(outputFile, worker, continuation))
                        }
                    }
                }
            }
            // When no URI claimed the running flag, nothing else will resume the coroutine, so it
            // ends here with success.
            if (!worker.running) continuation.resume(ListenableWorker.Result.success())
        }
    }
}
