// Stand-in for the camera hardware's outputs (the ImageReader still and the MediaRecorder file of a
// real camera device), behind the camera library's seam com.lorberio.lib.camera.CameraOutputs. No
// camera device exists under Robolectric, so this draws the frames itself: a still is a real JPEG of
// the requested size with the requested EXIF orientation, its moment of capture drawn in; a recording
// is a real MP4 (ISO BMFF, one Motion-JPEG video track, 'mp4v' sample entry with object type 0x6C)
// with the profile's frame size and frame rate, as long as the time between start and stop (capped
// at the maximum duration). No audio track is written. CameraOutputs.Setting uses it.
package com.lorberio.lib.camera.standin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.CamcorderProfile;

import androidx.exifinterface.media.ExifInterface;

import com.lorberio.lib.camera.CameraOutputs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CameraOutputsStandIn implements CameraOutputs {

    private final Context context;
    private final String cameraId;
    private String path;
    private CamcorderProfile profile;
    private int maxDurationMs;
    private long startedAt;

    public CameraOutputsStandIn(Context context, String cameraId) {
        this.context = context;
        this.cameraId = cameraId;
    }

    @Override
    public byte[] captureStill(StillRequest request) throws IOException {
        // The moment of capture (as a sensor's frame timestamp) makes each still differ from the one before.
        byte[] jpeg = frame(request.width, request.height, "camera " + cameraId + " at " + System.nanoTime() + " ns");
        File file = File.createTempFile("still", ".jpg", context.getCacheDir());
        try {
            Files.write(file.toPath(), jpeg);
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation(request.jpegOrientation)));
            exif.setAttribute(ExifInterface.TAG_FLASH, String.valueOf(request.flash == 1 ? 1 : 0));
            exif.saveAttributes();
            return Files.readAllBytes(file.toPath());
        } finally {
            file.delete();
        }
    }

    @Override
    public void startRecording(String path, CamcorderProfile profile, boolean withAudio, int maxDurationMs) {
        this.path = path;
        this.profile = profile;
        this.maxDurationMs = maxDurationMs;
        this.startedAt = System.currentTimeMillis();
    }

    @Override
    public void stopRecording() {
        long duration = System.currentTimeMillis() - startedAt;
        if (maxDurationMs > 0) {
            duration = Math.min(duration, maxDurationMs);
        }
        int fps = Math.max(1, profile.videoFrameRate);
        int count = (int) Math.max(1, duration * fps / 1000);
        List<byte[]> frames = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            frames.add(frame(profile.videoFrameWidth, profile.videoFrameHeight, "frame " + i));
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(mp4(frames, profile.videoFrameWidth, profile.videoFrameHeight, fps));
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + path, e);
        }
    }

    private static int exifOrientation(int degrees) {
        switch (degrees) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    private static byte[] frame(int width, int height, String label) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(Math.max(12, height / 12f));
        canvas.drawText(label, width / 10f, height / 2f, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    // ---- a minimal ISO BMFF writer: ftyp, mdat, moov with one video track ----

    private static byte[] mp4(List<byte[]> frames, int width, int height, int fps) throws IOException {
        byte[] ftyp = box("ftyp", cat(ascii("isom"), u32(512), ascii("isom"), ascii("mp41")));
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (byte[] f : frames) {
            data.write(f);
        }
        byte[] mdat = box("mdat", data.toByteArray());
        int timescale = 1000;
        int delta = timescale / fps;
        int duration = delta * frames.size();
        long chunkOffset = ftyp.length + 8;

        byte[] mvhd = fullBox("mvhd", 0, cat(u32(0), u32(0), u32(timescale), u32(duration), u32(0x00010000),
                u16(0x0100), new byte[10], matrix(), new byte[24], u32(2)));
        byte[] tkhd = fullBox("tkhd", 3, cat(u32(0), u32(0), u32(1), u32(0), u32(duration), new byte[8],
                u16(0), u16(0), u16(0), u16(0), matrix(), u32(width << 16), u32(height << 16)));
        byte[] mdhd = fullBox("mdhd", 0, cat(u32(0), u32(0), u32(timescale), u32(duration), u16(0x55c4), u16(0)));
        byte[] hdlr = fullBox("hdlr", 0, cat(u32(0), ascii("vide"), new byte[12], ascii("VideoHandler"), new byte[1]));
        byte[] vmhd = fullBox("vmhd", 1, new byte[8]);
        byte[] dinf = box("dinf", fullBox("dref", 0, cat(u32(1), fullBox("url ", 1, new byte[0]))));
        byte[] esds = fullBox("esds", 0, cat(
                descriptor(0x03, cat(u16(1), new byte[]{0},
                        descriptor(0x04, cat(new byte[]{0x6C, 0x11}, new byte[3], u32(0), u32(0))),
                        descriptor(0x06, new byte[]{2})))));
        byte[] mp4v = box("mp4v", cat(new byte[6], u16(1), new byte[16], u16(width), u16(height),
                u32(0x00480000), u32(0x00480000), u32(0), u16(1), new byte[32], u16(0x18), u16(0xffff), esds));
        byte[] stsd = fullBox("stsd", 0, cat(u32(1), mp4v));
        byte[] stts = fullBox("stts", 0, cat(u32(1), u32(frames.size()), u32(delta)));
        byte[] stsc = fullBox("stsc", 0, cat(u32(1), u32(1), u32(frames.size()), u32(1)));
        ByteArrayOutputStream sizes = new ByteArrayOutputStream();
        for (byte[] f : frames) {
            sizes.write(u32(f.length));
        }
        byte[] stsz = fullBox("stsz", 0, cat(u32(0), u32(frames.size()), sizes.toByteArray()));
        byte[] stco = fullBox("stco", 0, cat(u32(1), u32((int) chunkOffset)));
        byte[] stbl = box("stbl", cat(stsd, stts, stsc, stsz, stco));
        byte[] minf = box("minf", cat(vmhd, dinf, stbl));
        byte[] mdia = box("mdia", cat(mdhd, hdlr, minf));
        byte[] trak = box("trak", cat(tkhd, mdia));
        byte[] moov = box("moov", cat(mvhd, trak));
        return cat(ftyp, mdat, moov);
    }

    private static byte[] descriptor(int tag, byte[] payload) {
        return cat(new byte[]{(byte) tag, (byte) payload.length}, payload);
    }

    private static byte[] matrix() {
        return cat(u32(0x00010000), u32(0), u32(0), u32(0), u32(0x00010000), u32(0), u32(0), u32(0), u32(0x40000000));
    }

    private static byte[] box(String type, byte[] payload) {
        return cat(u32(payload.length + 8), ascii(type), payload);
    }

    private static byte[] fullBox(String type, int flags, byte[] payload) {
        return box(type, cat(u32(flags & 0xffffff), payload));
    }

    private static byte[] ascii(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    private static byte[] u16(int v) {
        return new byte[]{(byte) (v >> 8), (byte) v};
    }

    private static byte[] u32(int v) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            new DataOutputStream(out).writeInt(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
