package app.snapshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.linkedin.android.litr.exception.MediaSourceException;
import com.linkedin.android.litr.exception.MediaTargetException;
import com.lorberio.lorberioCapture.feature.snaphot.SnapshotSelection;

import snapshot.SnapshotManager;

import video.processing.VideoProcessor;
import video.processing.VideoProcessorListener;

import watermark.WatermarkGenerator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Re-encodes the selected video into destination as "video/avc", with the url drawn into a
 * watermark strip, and reports progress through listener. Checked exceptions escape run() through
 * rethrow.
 */
public final class VideoTranscodeTask implements Runnable {
    public final SnapshotManager transcoder;
    public final SnapshotFragment fragment;
    public final String url;
    public final SnapshotSelection selection;
    public final File destination;
    public final SnapshotFragment.VideoShare.VideoShareCallback listener;

    public VideoTranscodeTask(SnapshotManager snapshotManager, SnapshotFragment snapshotFragment, String str, SnapshotSelection snapshotSelection, File file, SnapshotFragment.VideoShare.VideoShareCallback videoShareCallback) {
        this.transcoder = snapshotManager;
        this.fragment = snapshotFragment;
        this.url = str;
        this.selection = snapshotSelection;
        this.destination = file;
        this.listener = videoShareCallback;
    }

    @Override
    public final void run() {
        try {
            Context context = fragment.K0();
            File source = selection.file;
            ee.h_2.d(source);
            Objects.requireNonNull(transcoder);
            ee.h_2.f(context, "context");
            ee.h_2.f(url, "url");
            ee.h_2.f(source, "source");
            ee.h_2.f(destination, "destination");
            // Source checks run in this order: it must exist, be readable and have a video mime
            // type.
            if (!source.exists()) {
                throw new IOException("Source File does not exist");
            }
            if (!source.canRead()) {
                throw new IOException("Source File cannot be read");
            }
            // The type comes from the file extension only; for example, "clip.mp4" gives
            // "video/mp4". The file content is not inspected here.
            String extension = MimeTypeMap.getFileExtensionFromUrl(source.getPath());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeType == null || !rg.k_2.t(mimeType, "video", false, 2)) {
                throw new IOException("Source file is not a video file");
            }
            // An existing destination is reused only if it is a file that can be read and written.
            // Otherwise parent folders and an empty file are created first.
            if (destination.exists()) {
                if (destination.isDirectory()) {
                    throw new IOException("Destination is a directory");
                }
                if (!destination.canRead()) {
                    throw new IOException("Destination File cannot be read");
                }
                if (!destination.canWrite()) {
                    throw new IOException("Destination File cannot be written");
                }
            } else {
                File parent = destination.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                destination.createNewFile();
            }
            VideoProcessor processor = new VideoProcessor(context, listener);
            transcoder.videoProcessor = processor;
            ee.h_2.d(processor);
            ee.h_2.f(source, "inFile");
            ee.h_2.f(destination, "outFile");
            ee.h_2.f(url, "url");
            ee.h_2.f(source, "inFile");

            // The source's video track format is the template for the re-encoded output
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(source.getPath());
            int trackCount = extractor.getTrackCount();
            MediaFormat videoFormat = null;
            // Every video track is selected. If there are several, the last one's format is the
            // template.
            for (int i = 0; i < trackCount; i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                ee.h_2.e(trackFormat, "extractor.getTrackFormat(i)");
                String trackMime = trackFormat.getString("mime");
                if (trackMime != null && rg.k_2.t(trackMime, "video/", false, 2)) {
                    extractor.selectTrack(i);
                    videoFormat = trackFormat;
                }
            }
            MediaFormat outputFormat = new MediaFormat();
            outputFormat.setString("mime", "video/avc");
            ee.h_2.d(videoFormat);
            // The output keeps the source dimensions. A missing i-frame-interval, frame-rate or
            // color-format falls back to 3, 30 or the given constant.
            outputFormat.setInteger("width", videoFormat.getInteger("width"));
            outputFormat.setInteger("height", videoFormat.getInteger("height"));
            outputFormat.setInteger("i-frame-interval", processor.getIntOrDefault(videoFormat, "i-frame-interval", 3));
            outputFormat.setInteger("frame-rate", processor.getIntOrDefault(videoFormat, "frame-rate", 30));
            outputFormat.setInteger("color-format", processor.getIntOrDefault(videoFormat, "color-format", 2130708361));
            // -1 means "no rotation key". The lookup then tries "rotation-degrees" on API 23 and
            // up, and uses 0 below that.
            int rotation = processor.getIntOrDefault(videoFormat, "rotation", -1);
            if (rotation == -1) {
                if (Build.VERSION.SDK_INT >= 23) {
                    rotation = processor.getIntOrDefault(videoFormat, "rotation-degrees", 0);
                } else {
                    rotation = 0;
                }
            }
            processor.rotation = rotation;
            // Bitrate is taken from the track format, then from the file metadata, then defaults
            // to 3460300 bits per second. A non-numeric metadata value makes parseInt throw
            // NumberFormatException.
            if (videoFormat.containsKey("bitrate")) {
                outputFormat.setInteger("bitrate", videoFormat.getInteger("bitrate"));
            } else {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(source.getPath());
                String bitrate = retriever.extractMetadata(20);
                if (bitrate != null) {
                    outputFormat.setInteger("bitrate", Integer.parseInt(bitrate));
                } else {
                    outputFormat.setInteger("bitrate", 3460300);
                }
            }
            int width = outputFormat.getInteger("width");
            int height = outputFormat.getInteger("height");
            Bitmap watermark;
            // For 90 or 270 degrees the bitmap is drawn as height by width. For example, a
            // 1920x1080 track with rotation 90 gets a 1080x1920 watermark.
            if (processor.rotation % 180 == 0) {
                watermark = WatermarkGenerator.createBitmap(processor.context, url, width, height, null, 16);
                ee.h_2.d(watermark);
            } else {
                watermark = WatermarkGenerator.createBitmap(processor.context, url, height, width, null, 16);
                ee.h_2.d(watermark);
            }
            // Frame fractions: full width by 5% height, placed at x 0.5, y 0.975. On a frame 1080
            // px high the strip is 54 px tall.
            PointF size = new PointF(1.0F, 0.05F);
            PointF position = new PointF(0.5F, 0.975F);
            ha.b_2 overlay = new ha.b_2(watermark, new ga.c_2(size, position, 0.0F));
            VideoProcessorListener transformListener = new VideoProcessorListener(processor);
            da.b_2 transformer = processor.transformer;
            Uri sourceUri = Uri.fromFile(source);
            String targetPath = destination.getPath();
            List filters = c0.e_2.s(overlay);
            ia.c_2 range = new ia.c_2(0L, Long.MAX_VALUE);
            Objects.requireNonNull(transformer);
            try {
                ia.a_2 mediaSource = new ia.a_2(transformer.a, sourceUri, range);
                ia.b_2 mediaTarget = new ia.b_2(targetPath, mediaSource.j(), mediaSource.c, 0);
                int sourceTrackCount = mediaSource.j();
                ArrayList<da.c_2> trackTransforms = new ArrayList<>(sourceTrackCount);
                for (int i = 0; i < sourceTrackCount; i++) {
                    MediaFormat trackFormat = mediaSource.h(i);
                    String trackMime;
                    if (trackFormat.containsKey("mime")) {
                        trackMime = trackFormat.getString("mime");
                    } else {
                        trackMime = null;
                    }
                    // A track without a mime type is logged and left out of the transform list.
                    if (trackMime == null) {
                        Log.e("b", "Mime type is null for track " + i);
                    } else {
                        fa.d_2 decoder = new fa.d_2();
                        fa.e_2 encoder = new fa.e_2();
                        ka.b_2 renderer;
                        MediaFormat targetFormat;
                        // Video tracks get a decoder, the watermark renderer, an encoder and
                        // outputFormat. Audio tracks get a decoder and an encoder but no renderer
                        // or target format. Other tracks get none of these.
                        if (trackMime.startsWith("video")) {
                            renderer = new ka.b_2(filters);
                            targetFormat = outputFormat;
                        } else if (trackMime.startsWith("audio")) {
                            renderer = null;
                            targetFormat = null;
                        } else {
                            decoder = null;
                            renderer = null;
                            encoder = null;
                            targetFormat = null;
                        }
                        // Each track keeps the same index in source and target.
                        trackTransforms.add(new da.c_2(mediaSource, decoder, renderer, encoder, mediaTarget, targetFormat, i, i, null));
                    }
                }
                transformer.a("request_id_default", trackTransforms, transformListener, 100);
            } catch (MediaSourceException | MediaTargetException e) {
                // Source or target setup failures go to transformListener instead of propagating.
                transformListener.b("request_id_default", e, null);
            }
        } catch (Throwable thrown) {
            // Any failure, including the IOExceptions above, leaves run() through rethrow.
            throw rethrow(thrown);
        }
    }

    // Lets checked exceptions escape run() unchanged
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast has no effect and the original exception object is thrown
        // unchanged.
        throw (T) thrown;
    }
}
