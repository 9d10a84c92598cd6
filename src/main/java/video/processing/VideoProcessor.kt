package video.processing

import android.content.Context
import android.media.MediaFormat
import android.os.Build
import snapshot.SnapshotManager
import com.linkedin.android.litr.MediaTransformer

/**
 * Holds the transcoder and the progress listener used for video processing.
 */
class VideoProcessor(
    val context: Context,
    val listener: SnapshotManager.ProgressListener?
) {
    /**
     * VideoProcessorListener shuts down this transcoder's executor when a run ends.
     */
    val transcoder: MediaTransformer = MediaTransformer(context)
    private var counter = 0

    /** The source video's rotation in degrees, set by VideoTranscodeTask. */
    var rotation = 0

    // Helper method to get the value of an integer field on a MediaFormat, or the default if it
    // is missing. getInteger with a default value is only available from Android Q, so older
    // versions check containsKey first
    fun getIntOrDefault(format: MediaFormat, key: String, default: Int): Int = with(format) {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getInteger(key, default)
        } else {
            // Without this check, getInteger throws for a missing key.
            if (containsKey(key)) getInteger(key)
            else default
        }
    }
}
