package app.onboard

import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import androidx.work.ListenableWorker
import com.lorberio.lib.calibrations.ImageCalibrationWorker
import com.lorberio.lib.extensions.reactive.model.ReactImageExtensionModel
import com.lorberio.lib.extensions.reactive.model.TimeStamps
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import mediametadata.JpegHeaderParser
import kotlinx.coroutines.suspendCancellableCoroutine
import sdk.SdkCore
import kotlin.coroutines.resume

/**
 * Suspends until OnboardingResultCallback resumes cont, or ends with success at once when no
 * triggered URI starts an upload. Only the first accepted JPEG among the triggered URIs is
 * uploaded, because running is set once an upload starts.
 */
internal suspend fun ImageCalibrationWorker.onboardImages(): ListenableWorker.Result = suspendCancellableCoroutine { cont ->
    startTimeMillis = inputData.getLong("srl_start_time", 0L)

    "startTime: $startTimeMillis"
    // Cleared before the loop so the first accepted URI can start an upload. Once running is set,
    // the rest are skipped.
    running = false
    triggeredContentUris.forEach { uri ->
        if (!running && buffer.accepts(uri)) {
            "Attempting onboard with: $uri"
            // IS_PENDING is added only on Android 10 (Q) and later, where the column exists.
            val projection = mutableListOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.MIME_TYPE)
                .apply {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        add(MediaStore.Video.VideoColumns.IS_PENDING)
                    }
                }
                .toTypedArray()
            val cursor = applicationContext.contentResolver.query(
                uri,
                projection,
                null,
                null,
                null,
            )
            val metadata = HashMap<String, String>()
            // Only the first row is read. A null cursor or an empty result leaves metadata empty,
            // so path is null and the URI is skipped. A null column is read as "".
            if (cursor != null && cursor.moveToFirst()) {
                for (column in projection) {
                    val value: String = cursor.getString(cursor.getColumnIndex(column)) ?: ""
                    metadata[column] = value
                }
            }
            cursor?.close()

            val path = metadata[MediaStore.Images.Media.DATA]
            if (path != null
                && buffer.acceptsPath(path)
                // If this is at least Android 10, check the item is not pending (is done writing)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || metadata.getValue(MediaStore.Audio.AudioColumns.IS_PENDING) != "1")
                // Only media added at or after the start time; an empty added date is accepted
                && metadata.getValue(MediaStore.Images.Media.DATE_ADDED).let {
                    it.isEmpty() || it.toLong() >= startTimeMillis
                }
            ) {
                "Continuing to onboard with: $uri"
                val mimeType = metadata[MediaStore.Images.Media.MIME_TYPE]!!
                // Only JPEG is onboarded, matching the .jpg temp file.
                if (mimeType == "image/jpeg") {
                    if (!running) {
                        running = true
                        SdkCore.instance!!.lastUri = uri
                        // A fixed cache name, so each run overwrites the previous copy. The result
                        // callback deletes it. The copy uses a 32768-byte (32 KiB) buffer.
                        val outputFile = File(
                            applicationContext.cacheDir, "obd_worker_temp.jpg"
                        ).also { file ->
                            applicationContext.contentResolver.openInputStream(uri)?.use { input ->
                                file.outputStream().use {
                                    input.copyTo(it, 32768)
                                }
                            }
                        }
                        // The header is parsed from the content URI, not from the copied file.
                        val metadata = JpegHeaderParser(applicationContext, uri).parseMetadata()

                        val extensionModel = ReactImageExtensionModel().apply {
                            // All three timestamps are the same current time.
                            timeStamps = TimeStamps(Date(), Date(), Date())
                            endianness = metadata.endianness
                            app1 = metadata.app1
                            segments = metadata.segments
                            osVersion = Build.VERSION.RELEASE
                            osBuildNumber = Build.DISPLAY
                            // Only the instant from the UTC Calendar reaches the formatter, so the
                            // offset is in the device's default zone. For example, "+0100" becomes
                            // "+01:00".
                            offset = SimpleDateFormat("Z", Locale.UK).format(
                                Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.getDefault()).time
                            ).let {
                                // Formats from +HHMM to +HH:MM
                                if (it.length < 6) it.substring(0, 3) + ":" + it.substring(3, 5)
                                else it
                            }
                            // A missing setting reads as 0, so it counts as off.
                            autoTimeZone = Settings.Global.getInt(applicationContext.contentResolver, Settings.Global.AUTO_TIME_ZONE, 0) == 1
                        }

                        CalibrationManager(applicationContext).createCalibration(
                            extensionModel, outputFile, OnboardingResultCallback(outputFile, this, cont)
                        )
                    }
                }
            }
        }
    }
    if (!running) cont.resume(ListenableWorker.Result.success())
}
