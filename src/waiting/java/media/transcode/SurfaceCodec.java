/*
 * Wraps a MediaCodec that is configured with a Surface through CodecFactory. Call configure first,
 * then start, which starts the codec once. After that, queueInput hands filled input buffers to
 * the codec.
 */
package media.transcode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.linkedin.android.litr.exception.TrackTranscoderException;

import media.duration.CodecFactory;

public final class SurfaceCodec implements TrackCodec {

    public MediaCodec codec;
    public boolean finished;
    public boolean started;
    public MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    public final boolean releaseOnStop;

    public SurfaceCodec() {
        releaseOnStop = true;
    }

    @Override
    public void configure(MediaFormat format, Surface surface) throws TrackTranscoderException {
        codec = CodecFactory.createCodec(format, surface, false, 5, 1, 2, releaseOnStop);
        // Resets the finished flag for the newly created codec.
        finished = false;
    }

    @Override
    public void queueInput(CodecBuffer buf) {
        // Forwards the buffer's index with the offset, size, timestamp and flags from its
        // BufferInfo. CodecBuffer guarantees that info is non-null.
        codec.queueInputBuffer(buf.index, buf.info.offset, buf.info.size, buf.info.presentationTimeUs, buf.info.flags);
    }

    @Override
    public void start() throws TrackTranscoderException {
        // Calling start before configure fails here with an unwrapped IllegalStateException.
        if (codec == null) {
            throw new IllegalStateException("Codec is not initialized");
        }
        // The started flag keeps a second call from restarting the codec. Failures are rethrown
        // with code 10.
        if (!started) {
            try {
                codec.start();
                started = true;
            } catch (Exception e) {
                throw new TrackTranscoderException(10, e);
            }
        }
    }
}
