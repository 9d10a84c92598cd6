package media.duration;

import android.media.MediaFormat;

import extractor.TrackSource;

import java.util.Objects;

public final class MediaDurationUtil {
    public static final int ZERO_INDEX = 0;

    /**
     * Returns the duration of the source's selected track in microseconds, or -1 when the
     * track format does not carry one.
     */
    public static long getDurationUs(final TrackSource src) {
        // Stays -1 when the track format has no duration key.
        long dur_us = -1;

        // Throws NullPointerException when the extractor has no data source, before the track
        // format is read.
        Objects.requireNonNull(src.extractor.getDataSource());
        final int trackIndex = src.trackIndex;
        final MediaFormat m = src.extractor.getTrackFormat(trackIndex);
        if(m.containsKey(MediaFormat.KEY_DURATION)) {
            dur_us = m.getLong( MediaFormat.KEY_DURATION );
        }

        return Math.min(Long.MAX_VALUE, dur_us);
    }
}
