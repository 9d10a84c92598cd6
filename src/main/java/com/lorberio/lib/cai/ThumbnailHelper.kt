/*
 * Loads a native library when the object is first used and exposes a native thumbnail call. Its
 * Kotlin helper tags JPEG bytes with an EXIF orientation by way of a cache file.
 */
package com.lorberio.lib.cai

import android.content.Context

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import androidx.exifinterface.media.ExifInterface

object ThumbnailHelper {

    /**
     * This runs on first access to the object, so the native library is loaded before getThumbnail
     * can be called.
     */
    init {
        System.loadLibrary("lorberio-jpegturbo")
    }

    external fun getThumbnail(source: ByteArray, length: Int, width: Int, height: Int): ByteArray

    /**
     * Writes the JPEG to a temporary file, sets its EXIF orientation for the given
     * rotation (90, 180 or 270 degrees) and returns the resulting bytes.
     */
    @Throws(IOException::class)
    fun rotateJpeg(context: Context, original: ByteArray, degrees: Int): ByteArray {
        val tempFile = File(context.cacheDir, "${System.nanoTime()}.jpg")
        FileOutputStream(tempFile).use {
            it.write(original)
        }

        val exif = ExifInterface(tempFile)
        // Only 90, 180 and 270 set the tag. Any other value leaves the EXIF data unchanged, but
        // the file is still saved and read back.
        when (degrees) {
            90 -> {
                exif.setAttribute("Orientation", "6")
            }

            180 -> {
                exif.setAttribute("Orientation", "3")
            }

            270 -> {
                exif.setAttribute("Orientation", "8")
            }

            else -> {
            }
        }
        exif.saveAttributes()

        // The bytes are read after saveAttributes, so they carry the rewritten EXIF while the
        // pixel data itself is not rotated.
        val rotatedJpeg = tempFile.readBytes()
        tempFile.delete()
        return rotatedJpeg
    }
}
