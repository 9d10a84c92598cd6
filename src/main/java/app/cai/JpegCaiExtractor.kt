/*
 * Builds a content-credential extension model from JPEG bytes: a hash of a rotated thumbnail plus
 * CAIHash entries that each give the offset, length and SHA-256 of a region of the file.
 * buildModel first decodes only the image bounds and the EXIF rotation to size and orient the
 * thumbnail. It then walks the marker segments after the 2-byte start-of-image marker, hashing an
 * APP1 Exif payload if one leads the file, the first DQT payload, and everything from the SOS
 * length field to the end. The result goes into the lateinit model, so getExtension works only
 * after a buildModel call that did not throw.
 */
package app.cai

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.exifinterface.media.ExifInterface
import app.extension.ExtensionProvider
import app.util.toHex
import cai.acquisition.JpegMarkers
import com.lorberio.lib.cai.ThumbnailHelper
import com.lorberio.lib.extension.base.model.ExtensionModel
import com.lorberio.lib.extensions.cai.model.CAIExtensionModel
import com.lorberio.lib.extensions.cai.model.CAIHash
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.security.MessageDigest
import kotlin.math.roundToInt

class JpegCaiExtractor : ExtensionProvider {

    // build model
    lateinit var model: CAIExtensionModel

    override fun getExtension(): ExtensionModel {
        return model
    }

    fun buildModel(context: Context, bytes: ByteArray) {

        // Init some helpers
        var stream: InputStream
        // digest hashes the thumbnail and later the Exif payload; digest() resets it between the
        // two uses, while digest2 is kept for the DQT payload.
        val digest = MessageDigest.getInstance("SHA-256")
        val digest2 = MessageDigest.getInstance("SHA-256")
        val hashes = mutableListOf<CAIHash>()

        // get thumbnail
        stream = ByteArrayInputStream(bytes)
        val options = BitmapFactory.Options().apply {
            this.inJustDecodeBounds = true
        }
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // decoded.
        BitmapFactory.decodeStream(stream, null, options)

        stream.close()

        // A fresh stream is needed because decoding consumed the previous one.
        stream = ByteArrayInputStream(bytes)
        val orientation = ExifInterface(stream).rotationDegrees
        stream.close()

        var scaleBaseOptions = 8
        val originalWidth = options.outWidth
        val originalHeight = options.outHeight
        val origSize = originalWidth.coerceAtLeast(originalHeight)

        // the scale starts one step below full size
        do {
            // Shrinks in eighths until the longest side is at most 1024 px: a 4000 px side tries
            // 3500, 3000 and so on down to 1500, then stops at 2/8 (1000), so 4000x3000 gives a
            // 1000x750 thumbnail; an 800 px side stops at 7/8 (700).
            scaleBaseOptions--
        } while ((origSize * (scaleBaseOptions / 8f)).toInt() > 1024)
        val thumbnailImageWidth = (originalWidth * (scaleBaseOptions / 8f)).roundToInt()
        val thumbnailImageHeight = (originalHeight * (scaleBaseOptions / 8f)).roundToInt()

        var thumbnailData = ThumbnailHelper.getThumbnail(
            bytes, bytes.size, thumbnailImageWidth, thumbnailImageHeight
        )

        // rotate thumbnail
        thumbnailData = ThumbnailHelper.rotateJpeg(context, thumbnailData, orientation)

        digest.update(thumbnailData)
        val thumbnailHash = Base64.encodeToString(digest.digest(), Base64.NO_WRAP)
        val thumbnailAssertionLength = thumbnailData.size

        // get exif
        var offsetContainer = 2
        // offsetContainer tracks the absolute byte position in the file; it starts at 2 because
        // the start-of-image marker is skipped.
        stream = ByteArrayInputStream(bytes)
        stream.skip(offsetContainer.toLong())

        val cursor = ByteArray(2)
        val lengthArray = ByteArray(2)
        var findExif = false
        // Only consecutive APP1 segments right after start-of-image are examined; the loop stops
        // at any other marker, a short read or a length field below 2, and exits once an Exif
        // payload is hashed.
        while (true) {
            if (stream.read(cursor) != cursor.size) break
            if (cursor[1] != 0xE1.toByte()) break

            if (stream.read(lengthArray) != lengthArray.size) break

            // The JPEG length field counts its own two bytes, so 2 is taken off to get the payload
            // size.
            val length = lengthArray.toHex(false).toInt(16) - 2
            if (length < 0) break
            // Adds 4 for the marker and length bytes, so offsetContainer now points at the payload
            // start.
            offsetContainer += 4

            if (cursor.contentEquals(JpegMarkers.app1Marker)) {

                val byteArray = ByteArray(length)
                stream.read(byteArray)

                if (length >= 4 && String(byteArray, 0, 4) == "Exif") {
                    digest.update(byteArray)
                    val hash = Base64.encodeToString(digest.digest(), Base64.NO_WRAP)

                    val hashObj = CAIHash(offsetContainer, length, "JFIF APP1 Exif", hash, false, true)

                    hashes.add(hashObj)
                    // Moves to the end of the Exif segment; the break that follows skips the
                    // length added at the loop end, so the length is not counted twice.
                    offsetContainer = hashObj.offset + hashObj.length
                    findExif = true

                    break
                }
            } else {
                stream.skip(length.toLong())
            }

            offsetContainer += length
        }

        // Without Exif the scan restarts at byte 0 and start-of-image is skipped below; with Exif,
        // offsetContainer is nonzero and reading continues right after the Exif segment.
        if (!findExif) {
            stream = ByteArrayInputStream(bytes)
            offsetContainer = 0
        }

        // remove header
        if (offsetContainer == 0) {
            stream.skip(2)
            offsetContainer += 2
        }

        // Runs until the first DQT (FF DB); readSegmentLength throws on truncated data, so a file
        // without DQT ends in an exception and leaves model unset.
        loop@ while (true) {
            val length = readSegmentLength(stream, cursor, lengthArray)
            offsetContainer += 4

            when {
                cursor.contentEquals(byteArrayOf(0xFF.toByte(), 0xDB.toByte())) -> {
                    val byteArray = ByteArray(length)
                    stream.read(byteArray)

                    digest2.update(byteArray)
                    val hashS = Base64.encodeToString(digest2.digest(), Base64.NO_WRAP)

                    hashes.add(CAIHash(offsetContainer, length, "", hashS, false, false))
                    offsetContainer = hashes.last().offset + hashes.last().length

                    val digest3 = MessageDigest.getInstance("SHA-256")

                    // remove header
                    if (offsetContainer == 0) {
                        stream.skip(2)
                        offsetContainer += 2
                    }

                    var length2: Int
                    val cursor2 = ByteArray(2)
                    val lengthArray2 = ByteArray(2)
                    // Skips segments up to SOS (FF DA); at the break length2 is not added, so
                    // offsetContainer sits just past the SOS length field.
                    while (true) {
                        length2 = readSegmentLength(stream, cursor2, lengthArray2)
                        offsetContainer += 4
                        if (cursor2.contentEquals(byteArrayOf(0xFF.toByte(), 0xDA.toByte())) )  break

                        if (cursor2.contentEquals(JpegMarkers.app11Marker) && length2 > 28) {
                            val byteArray2 = ByteArray(28)

                            stream.read(byteArray2)
                            if (String(byteArray2) == "") {
                                offsetContainer -= 4 // read 4 bytes header
                                offsetContainer -= length2 // read length bytes
                            }
                            stream.skip((length2 - 28).toLong())
                        } else {
                            stream.skip(length2.toLong())
                        }

                        offsetContainer += length2
                    }

                    val remainingBytes = stream.available()

                    // Steps back onto the SOS length field, whose two bytes are hashed before all
                    // remaining bytes, so the entry spans remainingBytes + 2; for example, 5000
                    // trailing bytes give a 5002-byte entry.
                    offsetContainer -= 2
                    digest3.update(lengthArray2)

                    // 32kb buff
                    val buffer = ByteArray(32768)
                    var read: Int

                    // Reads in 32 KB chunks and stops once read returns 0 or -1.
                    while (true) {

                        read = stream.read(buffer)
                        if (read > 0) {
                            digest3.update(buffer, 0, read)
                        } else break
                    }

                    val hash3 = Base64.encodeToString(digest3.digest(), Base64.NO_WRAP)
                    hashes.add(
                        CAIHash(
                            offsetContainer,
                            remainingBytes + 2,
                            "JFIF SOS-EOF",
                            hash3,
                            false,
                            false
                        )
                    )

                    break@loop
                }
                else -> {
                    if (cursor.contentEquals(JpegMarkers.app11Marker) && length > 28) {
                        val byteArray = ByteArray(28)

                        stream.read(byteArray)
                        if (String(byteArray) == "") {
                            offsetContainer -= 4 // read 4 bytes header
                            offsetContainer -= length // read length bytes
                        }
                        stream.skip((length - 28).toLong())
                    } else {
                        stream.skip(length.toLong())
                    }
                }
            }

            // Reached only for skipped segments, because the DQT branch leaves the loop first.
            offsetContainer += length
        }

        model = CAIExtensionModel(
            thumbnailHash = thumbnailHash,
            thumbnailAssertionLength = thumbnailAssertionLength,
            hashes = hashes
        )
    }

    /**
     * Fills cursor with the marker and lengthArray with the length field, which callers then
     * inspect or hash, and returns the payload length; throws IllegalArgumentException on a short
     * read or a field below 2.
     */
    private fun readSegmentLength(stream: InputStream, cursor: ByteArray, lengthArray: ByteArray): Int {
        if (stream.read(cursor) != cursor.size || stream.read(lengthArray) != lengthArray.size) {
            throw IllegalArgumentException("Unexpected end of JPEG data")
        }
        val length = lengthArray.toHex(false).toInt(16) - 2
        require(length >= 0) { "Invalid JPEG segment length" }
        return length
    }
}
