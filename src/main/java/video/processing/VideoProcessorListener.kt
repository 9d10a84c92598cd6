/*
 * Forwards MediaTransformer events to the VideoProcessor's optional progress listener. It releases
 * the shared transcoder on each terminal event: error, cancellation or completion.
 */
package video.processing

import android.util.Log
import com.linkedin.android.litr.analytics.TrackTransformationInfo
import com.linkedin.android.litr.TransformationListener

class VideoProcessorListener(
    private val processor: VideoProcessor
) : TransformationListener {

    override fun onError(id: String, cause: Throwable?, allTimingData: List<TrackTransformationInfo>?) {
        Log.e("VideoProcessor", "Transformation Error occurred: $cause")
        // A null cause is replaced by an Exception whose message is the transformation id.
        processor.listener?.onError(cause ?: Exception(id))
        processor.transcoder.release()
    }

    override fun onCancelled(id: String, allTimingData: List<TrackTransformationInfo>?) {
        // Cancellation releases the transcoder without notifying the listener.
        processor.transcoder.release()
    }

    override fun onCompleted(id: String, allTimingData: List<TrackTransformationInfo>?) {
        // The listener is notified before the transcoder is released.
        processor.listener?.onComplete()
        processor.transcoder.release()
    }

    override fun onProgress(id: String, progress: Float) {
        processor.listener?.onProgress(progress)
    }

    override fun onStarted(id: String) {
    }
}
