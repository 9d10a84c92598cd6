/*
 * Walks the marker segments at the start of a JPEG opened through the content resolver and
 * collects their names, the Exif byte order and the APP1 payloads into a JpegMetadata.
 * parseMetadata opens the stream and calls readSegment repeatedly. readSegment reads a two-byte
 * marker through readUInt16 and looks it up in the shared knownHeaders table that the constructor
 * fills. It then either records the segment body or skips it. Parsing stops at start of scan, at
 * end of stream or at any unlisted marker, and an I/O error keeps whatever was already collected.
 */
package mediametadata

import android.content.Context
import android.net.Uri
import android.util.Base64
import android.util.Log
import mediametadata.model.JpegMetadata
import java.io.BufferedInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Arrays
import java.util.HashMap

class JpegHeaderParser(private val context: Context, private val uri: Uri?) {
    init {
        knownHeaders = hashMapOf(
            0xFFD8 to "SOI",
            0xFFC0 to "SOF0",
            0xFFDB to "DQT",
            0xFFDD to "DRI",
            0xFFDA to "SOS",
            0xFFFE to "COM",
            0xFFD9 to "EOI",
            0xFFDC to "DNL",
            0xFFDE to "DHP",
            0xFFDF to "EXP"
        ).apply {
            for (i in 0..7) {
                put(0xFFD0 + i, "RST$i")
            }
            // This loop covers 0xFFC0 to 0xFFCF, so the DHT, DAC and JPG puts below must come
            // after it to replace the SOF names at 0xFFC4, 0xFFCC and 0xFFC8.
            for (i in 0..15) {
                put(0xFFC0 + i, "SOF$i")
            }
            put(0xFFC4, "DHT")
            put(0xFFCC, "DAC")
            put(0xFFC8, "JPG")
            for (i in 0..15) {
                put(0xFFE0 + i, "APP$i")
            }
            // The highest listed marker is 0xFFFD, so 0xFFFF, which readUInt16 yields at end of
            // stream, is never a key.
            for (i in 0..13) {
                put(0xFFF0 + i, "JPG$i") // JPG[0, 13]
            }
        }
    }

    private val digest = MessageDigest.getInstance("SHA-256")

    /**
     * Extricate all metadata of the JPEG file.
     */
    fun parseMetadata(): JpegMetadata {
        val metadata = JpegMetadata()
        // The non-null assertion below throws a NullPointerException if the resolver returns no
        // stream, before the try block is entered.
        val input = context.contentResolver.openInputStream(uri)
        val stream = BufferedInputStream(input!!)
        try {
            var segment = readSegment(stream, metadata)
            // The first marker must be SOI; any other first marker, even a known one whose body
            // was skipped, is rejected as not a JPEG.
            if (segment == null || segment != 0xFFD8) {
                throw IOException("Not a JPEG file")
            }
            do {
                segment = readSegment(stream, metadata)
            } while (segment != null)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            stream.close()
        }
        return metadata
    }

    /**
     * Combines two bytes high byte first, so 0xFF then 0xD8 gives 0xFFD8; at end of stream read
     * returns -1, whose low byte is 0xFF, so two missing bytes read as 0xFFFF.
     */
    fun readUInt16(stream: BufferedInputStream): Int {
        val buffer = ByteBuffer.allocate(2)
        buffer.order(ByteOrder.BIG_ENDIAN)
        buffer.put(stream.read().toByte())
        buffer.put(stream.read().toByte())
        return (buffer[0].toInt() and 0xFF shl 8 or (buffer[1].toInt() and 0xFF))
    }

    fun readSegment(stream: BufferedInputStream, metadata: JpegMetadata): Int? {
        val segmentId: Int = readUInt16(stream)
        // Unknown markers, including the 0xFFFF end-of-stream value, fall through to return null
        // and end the parse loop.
        if (knownHeaders.containsKey(segmentId)) {
            metadata.segments.add(knownHeaders[segmentId]!!)
            when (segmentId) {
                // Start of scan: record the end marker and stop reading headers
                0xFFDA -> {
                    metadata.segments.add(knownHeaders[0xFFD9]!!)
                    return null
                }

                0xFFD8 -> return segmentId
                0xFFE1 -> {
                    // The length field counts its own two bytes: a value of 16 leaves 14 payload
                    // bytes, and values below 2 are rejected.
                    val length = readUInt16(stream) - 2
                    if (length < 0) {
                        throw IOException("Invalid segment length: $length")
                    }
                    val buffer = ByteArray(length)
                    stream.read(buffer)
                    // Only the first Exif APP1 sets the byte order; a non-Exif APP1 leaves it
                    // null, so a later segment can still set it.
                    if (metadata.endianness == null) {
                        val byteOrder: ByteOrder?
                        val prefix: ByteArray = ByteArray(4).apply {
                            buffer.copyInto(this, 0, 0, minOf(4, buffer.size))
                        }
                        if (String(prefix, Charsets.US_ASCII) != "Exif") {
                            Log.e("JpegExtractor", "APP1 segment is not a compliant Exif segment")
                            byteOrder = null
                        } else {
                            // The byte-order mark sits at offsets 6 and 7, after the four-byte
                            // Exif tag and two more bytes, so shorter payloads are rejected.
                            if (buffer.size < 8) {
                                throw IOException("Truncated Exif segment")
                            }
                            val bigEndianInfo = ByteArray(2).apply {
                                buffer.copyInto(this, 0, 6, 8)
                            }
                            byteOrder = when (String(bigEndianInfo, Charsets.US_ASCII)) {
                                "II" -> ByteOrder.LITTLE_ENDIAN
                                "MM" -> ByteOrder.BIG_ENDIAN
                                else -> throw IOException("Invalid order: " + String(bigEndianInfo, Charsets.US_ASCII))
                            }
                        }
                        // Stored as ByteOrder's text form, LITTLE_ENDIAN or BIG_ENDIAN, or null
                        // for a non-Exif segment.
                        metadata.endianness = byteOrder?.toString()
                    }
                    // XMP payloads are recorded as a tagged Base64 SHA-256 digest of the whole
                    // segment, not as their content; the strict size check passes over a payload
                    // that holds only the prefix.
                    if (buffer.size > XMP_PREFIX_BYTES.size
                        && Arrays.equals(
                            buffer.copyOfRange(0, XMP_PREFIX_BYTES.size),
                            XMP_PREFIX_BYTES
                        )
                    ) {
                        var tag = "XMP:"
                        digest.reset()
                        digest.update(buffer)
                        tag += Base64.encodeToString(digest.digest(), Base64.NO_WRAP)
                        metadata.app1.add(tag)
                    } else if (buffer.size > EXTENDED_XMP_PREFIX_BYTES.size
                        && Arrays.equals(
                            buffer.copyOfRange(
                                0,
                                EXTENDED_XMP_PREFIX_BYTES.size
                            ), EXTENDED_XMP_PREFIX_BYTES
                        )
                    ) {
                        var tag = "XMPEX:"
                        digest.reset()
                        digest.update(buffer)
                        tag += Base64.encodeToString(digest.digest(), Base64.NO_WRAP)
                        metadata.app1.add(tag)
                    } else {
                        // Any other APP1 payload, Exif included, is stored whole as unwrapped
                        // Base64.
                        metadata.app1.add(Base64.encodeToString(buffer, Base64.NO_WRAP))
                    }
                    return segmentId
                }

                else -> {
                    // Every other known marker is treated as having a length field, and its body
                    // is read into a throwaway array.
                    val skipLength = readUInt16(stream) - 2
                    if (skipLength < 0) {
                        throw IOException("Invalid segment length: $skipLength")
                    }
                    stream.read(ByteArray(skipLength))
                    return segmentId
                }
            }
        }
        return null
    }

    companion object {
        private val XMP_PREFIX_BYTES =
            "http://ns.adobe.com/xap/1.0/".toByteArray(StandardCharsets.UTF_8)
        private val EXTENDED_XMP_PREFIX_BYTES =
            "http://ns.adobe.com/xmp/extension/".toByteArray(StandardCharsets.UTF_8)

        /**
         * Shared by all instances and replaced by each constructor, which must therefore run
         * before readSegment uses it.
         */
        lateinit var knownHeaders: HashMap<Int, String>
    }
}
