package media.transcode;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public class CodecBuffer {
    public final int index;
    public final ByteBuffer buffer;
    public final MediaCodec.BufferInfo info;
    
    public CodecBuffer(int i, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
        this.index = i;
        this.buffer = byteBuffer;
        // A null info becomes an empty BufferInfo, so info is never null.
        if (bufferInfo == null) {
            this.info = new MediaCodec.BufferInfo();
        } else {
            this.info = bufferInfo;
        }
    }
    
}
