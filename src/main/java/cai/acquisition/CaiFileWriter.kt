/*
 * Splices metadata into a JPEG copy. The source is read whole and must start with the SOI marker.
 * The target gets that marker, then one APP1 segment holding the XMP text, then one APP11 segment
 * per base64-decoded JUMBF string in list order, and then the rest of the source unchanged.
 */
package cai.acquisition

import android.util.Base64
import com.lorberio.lib.cai.api.CAICreationResponseV2
import java.io.File
import java.io.OutputStream

/**
 * Builds the CAI file of an item from the v2 acquisition answer: the local JPEG with the XMP packet
 * in an APP1 segment and each JUMBF segment (base64) in an APP11 segment, right after SOI.
 * Written from the names (JpegMarkers, jumbfs, xmp); the first commit holds no writer.
 */
internal object CaiFileWriter {

    /**
     * Identifier that marks an APP1 payload as XMP. The trailing NUL byte belongs to it and is
     * written before the XMP text.
     */
    private val xmpNamespace = "http://ns.adobe.com/xap/1.0/\u0000".toByteArray()

    fun write(source: File, response: CAICreationResponseV2, target: File) {
        val jpeg = source.readBytes()
        // A two-byte file is rejected as well, because the check needs content after the start
        // marker.
        require(jpeg.size > 2 && jpeg[0] == 0xFF.toByte() && jpeg[1] == 0xD8.toByte()) { "Not a JPEG: $source" }
        target.parentFile?.mkdirs()
        target.outputStream().use { out ->
            out.write(jpeg, 0, 2)
            segment(out, JpegMarkers.app1Marker, xmpNamespace + response.xmp.toByteArray())
            response.jumbfs.forEach { segment(out, JpegMarkers.app11Marker, Base64.decode(it, Base64.DEFAULT)) }
            // Offset 2 skips the start marker, which was already written first.
            out.write(jpeg, 2, jpeg.size - 2)
        }
    }

    private fun segment(out: OutputStream, marker: ByteArray, payload: ByteArray) {
        // The length field counts its own two bytes but not the marker. For example, a 100-byte
        // payload writes 0x00 then 0x66 (102).
        val length = payload.size + 2
        require(length <= 0xFFFF) { "Segment too long: $length" }
        out.write(marker)
        // OutputStream.write(int) keeps only the low eight bits, so these two calls write the
        // length big-endian.
        out.write(length shr 8)
        out.write(length and 0xFF)
        out.write(payload)
    }
}
