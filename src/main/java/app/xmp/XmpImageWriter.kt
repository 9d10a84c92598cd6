/*
 * Inserts an XMP packet into a JPEG byte array and streams the result out. Only the walk over the
 * leading segment headers and the new segment's bytes are computed; every other byte is copied as
 * it is, and the input array is not modified.
 */
package app.xmp

import java.io.IOException
import java.io.OutputStream

/**
 * Writes a JPEG with an XMP APP1 segment: SOI, the original APP0 and Exif APP1 segments, the XMP
 * segment, then the rest of the file unchanged. [flags] is kept as given by the caller; it changes
 * nothing in the output.
 */
class XmpImageWriter(val flags: Int) {

    /**
     * Writes [jpeg] with [xmp] inserted to [out] and closes [out].
     */
    @Throws(IOException::class)
    fun insertXmp(jpeg: ByteArray, out: OutputStream, xmp: String) {
        // use closes out on every path, including the format errors thrown inside.
        out.use {
            if (jpeg.size < 2 || jpeg[0] != 0xFF.toByte() || jpeg[1] != 0xD8.toByte()) {
                throw IOException("Not a JPEG file")
            }
            // Keep SOI and the leading APP0 / Exif APP1 segments in front of the XMP segment.
            var pos = 2
            // Stops at the first segment that is neither APP0 nor Exif APP1, at a byte other than
            // 0xFF, or when fewer than four bytes remain.
            while (pos + 4 <= jpeg.size && jpeg[pos] == 0xFF.toByte()) {
                val marker = jpeg[pos + 1].toInt() and 0xFF
                // Big-endian length that counts its own two bytes but not the marker, hence pos +=
                // 2 + length: an APP0 of length 16 at pos 2 moves pos to 20.
                val length = ((jpeg[pos + 2].toInt() and 0xFF) shl 8) or (jpeg[pos + 3].toInt() and 0xFF)
                val isApp0 = marker == 0xE0
                val isExif = marker == 0xE1 && pos + 10 <= jpeg.size &&
                    String(jpeg, pos + 4, 6, Charsets.US_ASCII) == "Exif\u0000\u0000"
                if (!isApp0 && !isExif) break
                pos += 2 + length
            }
            // A length running past the array's end leaves pos beyond it. A pos equal to the size
            // is allowed and puts the XMP segment at the end.
            if (pos > jpeg.size) throw IOException("Truncated JPEG segment")

            val payload = XMP_NAMESPACE + xmp.toByteArray(Charsets.UTF_8)
            // Plus two for the length bytes themselves: the 29-byte identifier and a 100-byte
            // packet give 131, written as 0x00 0x83.
            val segmentLength = payload.size + 2
            // The field is 16 bits, so UTF-8 packets longer than 65504 bytes are refused.
            if (segmentLength > 0xFFFF) throw IOException("XMP packet too large: ${payload.size}")

            it.write(jpeg, 0, pos)
            it.write(0xFF)
            it.write(0xE1)
            it.write(segmentLength shr 8)
            it.write(segmentLength and 0xFF)
            it.write(payload)
            it.write(jpeg, pos, jpeg.size - pos)
        }
    }

    companion object {
        /**
         * Identifier that starts a standard XMP APP1 segment, NUL-terminated.
         */
        private val XMP_NAMESPACE = "http://ns.adobe.com/xap/1.0/\u0000".toByteArray(Charsets.US_ASCII)
    }
}
