/*
 * Re-encodes the selected video as H.264 with a watermark band drawn on each frame, writing to the
 * destination file. run checks the source and destination, registers a new VideoProcessor on the
 * snapshot manager, and derives the output format from the source's video track. LiTr's
 * MediaTransformer then gets one TrackTransform per track: video goes through the overlay filter
 * and encoder, audio keeps a decoder and encoder but has no renderer or target format, and other
 * tracks get no codecs. Progress and setup errors go to a VideoProcessorListener wrapping the
 * processor, and anything thrown leaves run unchanged through rethrow.
 */
package app.snapshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.linkedin.android.litr.MediaTransformer;
import com.linkedin.android.litr.TrackTransform;
import com.linkedin.android.litr.codec.MediaCodecDecoder;
import com.linkedin.android.litr.codec.MediaCodecEncoder;
import com.linkedin.android.litr.exception.MediaSourceException;
import com.linkedin.android.litr.exception.MediaTargetException;
import com.linkedin.android.litr.filter.GlFilter;
import com.linkedin.android.litr.filter.Transform;
import com.linkedin.android.litr.io.MediaExtractorMediaSource;
import com.linkedin.android.litr.io.MediaMuxerMediaTarget;
import com.linkedin.android.litr.io.MediaRange;
import com.linkedin.android.litr.render.GlVideoRenderer;
import com.lorberio.lorberioCapture.feature.snaphot.SnapshotSelection;

import snapshot.SnapshotManager;

import video.processing.VideoProcessor;
import video.processing.VideoProcessorListener;

import watermark.BitmapOverlayFilter;
import watermark.WatermarkGenerator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Collections;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class VideoTranscodeTask implements Runnable {
    public final SnapshotManager snapshotManager;
    public final SnapshotFragment fragment;
    public final String url;
    public final SnapshotSelection selection;
    public final File destination;
    /**
     * Handed to the VideoProcessor, not called directly here.
     */
    public final SnapshotFragment.VideoShareCallback listener;

    public VideoTranscodeTask(SnapshotManager snapshotManager, SnapshotFragment snapshotFragment, String url, SnapshotSelection snapshotSelection, File file, SnapshotFragment.VideoShareCallback videoShareCallback) {
        this.snapshotManager = snapshotManager;
        this.fragment = snapshotFragment;
        this.url = url;
        this.selection = snapshotSelection;
        this.destination = file;
        this.listener = videoShareCallback;
    }

    @Override
    public final void run() {
        try {
            // requireContext throws IllegalStateException when the fragment is not attached, which
            // ends the task before any file is touched.
            Context context = fragment.requireContext();
            File source = selection.getFile();
            Intrinsics.checkNotNull(source);
            Objects.requireNonNull(snapshotManager);
            Intrinsics.checkNotNullParameter(url, "url");
            Intrinsics.checkNotNullParameter(destination, "destination");
            if (!source.exists()) {
                throw new IOException("Source File does not exist");
            }
            if (!source.canRead()) {
                throw new IOException("Source File cannot be read");
            }
            // The type is judged by extension only: a path ending in clip.mp4 gives mp4, which
            // maps to video/mp4 and passes; an unknown extension gives a null MIME type and is
            // rejected.
            String extension = MimeTypeMap.getFileExtensionFromUrl(source.getPath());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeType == null || !mimeType.startsWith("video")) {
                throw new IOException("Source file is not a video file");
            }
            // An existing destination must be a readable, writable file; a missing one gets its
            // parent directories and an empty file created first.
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
            // The processor is registered with the manager before any transcoding starts.
            snapshotManager.setVideoProcessor(processor);

            // The source's video track format is the template for the re-encoded output
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(source.getPath());
            int trackCount = extractor.getTrackCount();
            MediaFormat videoFormat = null;
            // Every video track is selected and the last one found becomes the template; with no
            // video track, videoFormat stays null and the checkNotNull below throws.
            for (int i = 0; i < trackCount; i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                Intrinsics.checkNotNullExpressionValue(trackFormat, "extractor.getTrackFormat(i)");
                String trackMime = trackFormat.getString("mime");
                if (trackMime != null && trackMime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    videoFormat = trackFormat;
                }
            }
            // Only the formats were needed; the transformer opens the file again through its own
            // media source.
            extractor.release();
            MediaFormat outputFormat = new MediaFormat();
            // video/avc is H.264; width and height are copied unchanged from the source track.
            outputFormat.setString("mime", "video/avc");
            Intrinsics.checkNotNull(videoFormat);
            outputFormat.setInteger("width", videoFormat.getInteger("width"));
            outputFormat.setInteger("height", videoFormat.getInteger("height"));
            // Defaults apply only when the source lacks a key: a key frame every 3 seconds, 30
            // frames per second, and surface input for the encoder.
            outputFormat.setInteger("i-frame-interval", processor.getIntOrDefault(videoFormat, "i-frame-interval", 3));
            outputFormat.setInteger("frame-rate", processor.getIntOrDefault(videoFormat, "frame-rate", 30));
            outputFormat.setInteger("color-format", processor.getIntOrDefault(videoFormat, "color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface));
            // -1 marks the key as missing; on API 23 and up rotation-degrees is tried next, and 0
            // is the final fallback.
            int rotation = processor.getIntOrDefault(videoFormat, "rotation", -1);
            if (rotation == -1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    rotation = processor.getIntOrDefault(videoFormat, "rotation-degrees", 0);
                } else {
                    rotation = 0;
                }
            }
            processor.setRotation(rotation);
            // Bitrate comes from the track format, then from the container metadata, then a fixed
            // 3460300 bits per second; non-numeric metadata makes parseInt throw
            // NumberFormatException.
            if (videoFormat.containsKey("bitrate")) {
                outputFormat.setInteger("bitrate", videoFormat.getInteger("bitrate"));
            } else {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(source.getPath());
                String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                if (bitrate != null) {
                    outputFormat.setInteger("bitrate", Integer.parseInt(bitrate));
                } else {
                    outputFormat.setInteger("bitrate", 3460300);
                }
            }
            int width = outputFormat.getInteger("width");
            int height = outputFormat.getInteger("height");
            Bitmap watermark;
            // Rotations of 90 or 270 display frames sideways, so the watermark's width and height
            // swap, e.g. a 1920x1080 track rotated 90 gets a 1080x1920 bitmap.
            if (processor.getRotation() % 180 == 0) {
                watermark = WatermarkGenerator.createBitmap(processor.getContext(), url, width, height);
                Intrinsics.checkNotNull(watermark);
            } else {
                watermark = WatermarkGenerator.createBitmap(processor.getContext(), url, height, width);
                Intrinsics.checkNotNull(watermark);
            }
            // Sizes and positions are fractions of the frame: the band is full width and 5% high,
            // centred at 0.5 across and 0.975 along the vertical axis, so it spans 0.95 to 1.0 and
            // touches that edge.
            PointF size = new PointF(1.0F, 0.05F);
            PointF position = new PointF(0.5F, 0.975F);
            BitmapOverlayFilter overlay = new BitmapOverlayFilter(watermark, new Transform(size, position, 0.0F));
            VideoProcessorListener transformListener = new VideoProcessorListener(processor);
            MediaTransformer transformer = processor.getTranscoder();
            Uri sourceUri = Uri.fromFile(source);
            String targetPath = destination.getPath();
            List<GlFilter> filters = Collections.singletonList(overlay);
            // Start 0 and end Long.MAX_VALUE cover the whole file.
            MediaRange range = new MediaRange(0L, Long.MAX_VALUE);
            Objects.requireNonNull(transformer);
            try {
                MediaExtractorMediaSource mediaSource = new MediaExtractorMediaSource(context, sourceUri, range);
                // The target is sized to the source's full track count and takes the source's
                // orientation hint.
                MediaMuxerMediaTarget mediaTarget = new MediaMuxerMediaTarget(targetPath, mediaSource.getTrackCount(), mediaSource.getOrientationHint(), 0);
                int sourceTrackCount = mediaSource.getTrackCount();
                ArrayList<TrackTransform> trackTransforms = new ArrayList<>(sourceTrackCount);
                for (int i = 0; i < sourceTrackCount; i++) {
                    MediaFormat trackFormat = mediaSource.getTrackFormat(i);
                    String trackMime;
                    if (trackFormat.containsKey("mime")) {
                        trackMime = trackFormat.getString("mime");
                    } else {
                        trackMime = null;
                    }
                    // Tracks without a MIME type are logged and get no TrackTransform.
                    if (trackMime == null) {
                        Log.e("b", "Mime type is null for track " + i);
                    } else {
                        MediaCodecDecoder decoder = new MediaCodecDecoder();
                        MediaCodecEncoder encoder = new MediaCodecEncoder();
                        GlVideoRenderer renderer;
                        MediaFormat targetFormat;
                        // Only video tracks get the GL renderer with the watermark filter and the
                        // prepared output format.
                        if (trackMime.startsWith("video")) {
                            renderer = new GlVideoRenderer(filters);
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
                        // setTargetTrack(i) puts each track at its source index in the output.
                        trackTransforms.add(new TrackTransform.Builder(mediaSource, i, mediaTarget).setDecoder(decoder).setRenderer(renderer)
                                .setEncoder(encoder).setTargetFormat(targetFormat).setTargetTrack(i).build());
                    }
                }
                // The request id is fixed, and 100 is passed as the progress granularity.
                transformer.transform("request_id_default", trackTransforms, transformListener, 100);
            } catch (MediaSourceException | MediaTargetException e) {
                // Source or target setup failures reach the same listener as transcoding errors,
                // with no statistics, instead of leaving run.
                transformListener.onError("request_id_default", e, null);
            }
        } catch (Throwable thrown) {
            // Wraps every failure, including IOException from the checks above, so it escapes run
            // unchanged.
            throw rethrow(thrown);
        }
    }

    // Lets checked exceptions escape run() unchanged
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is, with no
        // ClassCastException.
        throw (T) thrown;
    }
}
