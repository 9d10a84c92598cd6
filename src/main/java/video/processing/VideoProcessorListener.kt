package video.processing

import android.util.Log
import app.timing.TimestampHolder
import transcoder.TranscoderListener

/**
 * Error, cancel and completion all shut down the transcoder's executor; progress and start do not.
 */
class VideoProcessorListener(
    private val processor: VideoProcessor
) : TranscoderListener {

    override fun onError(id: String, cause: Throwable?, allTimingData: List<TimestampHolder>) {
        Log.e("VideoProcessor", "Transformation Error occurred: $cause")
        // The listener is told before the executor is shut down, and a cancellation sends it
        // nothing.
        processor.listener?.onError(cause)
        processor.transcoder.executor.shutdownNow()
    }

    override fun onCancelled(id: String, allTimingData: List<TimestampHolder>) {
        processor.transcoder.executor.shutdownNow()
    }

    override fun onCompleted(id: String, allTimingData: List<TimestampHolder>) {
        processor.listener?.onComplete()
        processor.transcoder.executor.shutdownNow()
    }

    override fun onProgress(id: String, progress: Float) {
        processor.listener?.onProgress(progress)
    }

    override fun onStarted(id: String) {
    }
}
