/*
 * Wraps a MediaCodec used as an encoder. configure builds it through CodecFactory, and start then
 * starts it at most once.
 */
package media.transcode;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.linkedin.android.litr.exception.TrackTranscoderException;

import media.duration.CodecFactory;

public class EncoderCodec implements TrackEncoder {

    public MediaCodec codec;
    /**
     * Stays true until configure has created a codec.
     */
    public boolean released = true;
    public boolean started;
    public MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    public final boolean releaseOnStop;

    public EncoderCodec() {
        releaseOnStop = true;
    }

    @Override
    public void configure(MediaFormat mediaFormat) throws TrackTranscoderException {
        // A color format is filled in only when the caller has not supplied one, so an explicit
        // value is kept.
        if (!mediaFormat.containsKey("color-format")) {
            // COLOR_FormatSurface: the encoder takes its input from a surface
            mediaFormat.setInteger("color-format", 2130708361);
        }
        this.codec = CodecFactory.createCodec(mediaFormat, null, true, 6, 3, 4, this.releaseOnStop);
        this.released = false;
    }

    @Override
    public void start() throws TrackTranscoderException {
        try {
            // The started flag makes repeated calls no-ops. A call before configure fails on the
            // null codec, and that failure is wrapped too.
            if (!this.started) {
                this.codec.start();
                this.started = true;
            }
        } catch (Exception e) {
            // Any start failure is rethrown as a TrackTranscoderException with code 10.
            throw new TrackTranscoderException(10, e);
        }
    }

}
