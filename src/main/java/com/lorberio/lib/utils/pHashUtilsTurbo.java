/*
 * Computes a perceptual hash for JPEG bytes. Native code decodes the pixel bytes, and
 * BitmapFactory reads only the image size. The pixels are then resampled with a 16 by 16 target,
 * each one is thresholded against the mean grey level, and the bits are turned into a padded hex
 * string. The constructor loads the native library that getImagePixelData is bound to.
 * computeAverage and toBinaryBits use the same grey formula, so the threshold and the bits agree.
 */
package com.lorberio.lib.utils;

import android.content.Context;
import android.graphics.BitmapFactory;

import app.media.HashPaddingKt;
import app.media.ImageResamplerKt;
import app.media.Pixel;

import com.getkeepsafe.relinker.ReLinker;

import java.math.BigInteger;
import java.util.List;

public class pHashUtilsTurbo {

    public pHashUtilsTurbo(Context context) {
        ReLinker.loadLibrary(context, "lorberio-jpegturbo");
    }

    /**
     * Implemented in the native library loaded by the constructor; perceptualHash passes the whole
     * array and its length.
     */
    public native byte[] getImagePixelData(byte[] jpegData, int jpegLength);

    public final int computeAverage(List<Pixel> data) {
        // An int sum is ample here: even 256 pixels at grey 255 total 65280.
        int sum = 0;
        for(Pixel px: data) {
            // Integer division truncates each grey value, e.g. (200+100+51)/3 = 117.
            sum += (px.red + px.green + px.blue) / 3;
        }//calculate the average grey scale from a list of pixels
        // An empty list throws ArithmeticException here because the divisor is zero.
        return sum / data.size();
    }

    // compare each pixel's grey level to the average, appending 0 if not above it and 1 otherwise
    public final String toBinaryBits(List<Pixel> data, int avg) {
        StringBuilder bin = new StringBuilder();
        for(Pixel px: data) {
            int gray = (px.red + px.blue + px.green) / 3;
            if(gray <= avg) {
                bin.append(0);
            } else {
                bin.append(1);
            }
        }
        return bin.toString();
    }

    public String perceptualHash(byte[] jpeg) {
        byte[] pixels = this.getImagePixelData(jpeg, jpeg.length);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeByteArray allocates no pixels and only fills outWidth
        // and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        int width = options.outWidth;
        int height = options.outHeight;
        final int chunkBits = 4;
        // The source height is passed before the width.
        List<Pixel> decoded = ImageResamplerKt.resample(pixels, 16, 16, height , width, chunkBits);
        int avg = this.computeAverage(decoded);
        String binaryBits = this.toBinaryBits(decoded, avg);
        // BigInteger's hex form drops leading zero bits. An all-zero bit string becomes "0", so
        // the result goes through padTo64Chars.
        String hexdigest = new BigInteger(binaryBits, 2).toString(16);
        return HashPaddingKt.padTo64Chars(hexdigest);
    }
}
