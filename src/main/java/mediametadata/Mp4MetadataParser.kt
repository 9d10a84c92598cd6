/*
 * Gathers audio traits of an MP4 source in two passes. First, MediaExtractor reads the channel
 * count of the first audio track. Then a raw stream read records the type of every top-level box
 * and of the boxes directly inside moov. readAtom consumes one box per call, using readUInt32 for
 * size fields and skipBytes to pass over bodies, so each call leaves the stream at the next box
 * header. Read errors are printed, and the partly filled AudioMetadata is returned.
 */
package mediametadata

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import com.lorberio.lib.extensions.reactive.model.MpegAtom
import mediametadata.model.AudioMetadata
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.floor

class Mp4MetadataParser(private val context: Context, private val uri: Uri?) {

    /**
     * Get the basic characteristics of the MPEG media sources.
     *
     * @return The relevant characteristics of the media sources.
     */
    fun parseAudioMetadata(): AudioMetadata {
        val extractor = MediaExtractor().apply {
            setDataSource(context, uri, null)
        }
        // Select the first audio track, if any
        var audioTrackFormat: MediaFormat? = null
        // Only the first track whose MIME type starts with audio/ is used; with none, the channel
        // count stays null.
        for (i in 0 until extractor.trackCount) {
            val format = extractor.getTrackFormat(i)
            if (format.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true) {
                extractor.selectTrack(i)
                audioTrackFormat = format
                break
            }
        }

        val resultChannels = audioTrackFormat?.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        // The extractor is released before the raw stream is opened, so the two passes do not hold
        // the source at the same time.
        extractor.release()
        val characteristics = AudioMetadata().apply {
            audioChannels = resultChannels
        }
        val stream = context.contentResolver.openInputStream(uri)
        val inputStream = BufferedInputStream(stream!!)
        try {
            // Runs at least once and continues while the buffered stream reports bytes available,
            // one top-level box per call.
            do {
                readAtom(inputStream, characteristics)
            } while (inputStream.available() > 0)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            inputStream.close()
        }
        return characteristics
    }

    /**
     * Read the next 32 bits as a big-endian integer.
     */
    fun readUInt32(stream: InputStream): Int {
        val buffer = ByteBuffer.allocate(java.lang.Integer.BYTES).also {
            it.order(ByteOrder.BIG_ENDIAN)
        }
        repeat(4) {
            buffer.put(stream.read().toByte())
        }
        // The bytes 0x00, 0x00, 0x01, 0x00 give 256; a size of 2^31 or more comes back negative as
        // an Int.
        return buffer.get(0).toInt() and 0xFF shl 24 or
                (buffer.get(1).toInt() and 0xFF shl 16) or
                (buffer.get(2).toInt() and 0xFF shl 8) or
                (buffer.get(3).toInt() and 0xFF)
    }

    /**
     * See whats in the current atom.
     */
    fun readAtom(stream: BufferedInputStream, metadata: AudioMetadata) {
        val lengthWithHeader = readUInt32(stream)
        val atomTypeBytes = ByteArray(java.lang.Integer.BYTES)
        stream.read(atomTypeBytes) // Retrieve the atom type
        val atomType = String(atomTypeBytes, Charsets.US_ASCII)
        // Size 0 means the box runs to the end, measured by available(); size 1 means a 64-bit
        // size follows, minus the 16-byte header; otherwise the 32-bit size is read as unsigned,
        // minus the 8-byte header, so a size of 24 leaves a 16-byte body.
        val atomLength = when (lengthWithHeader) {
            0 -> stream.available().toLong()
            1 -> {
                val buffer = ByteBuffer.allocate(java.lang.Long.BYTES).apply {
                    order(ByteOrder.BIG_ENDIAN)
                }
                repeat(java.lang.Long.BYTES) {
                    buffer.put(stream.read().toByte())
                }
                buffer.getLong(0) - 2 * java.lang.Long.BYTES
            }

            else -> (lengthWithHeader.toLong() and 0xFFFFFFFFL) - atomTypeBytes.size * 2
        }
        val atom = MpegAtom(atomType).also {
            metadata.atoms.add(it)
        }

        // Only moov is opened: each child's type is recorded and its body skipped, and
        // bytesConsumed adds back the 8-byte child header.
        if (atomType == "moov") {
            var bytesConsumed = 0
            while (bytesConsumed < atomLength) {
                val subAtomLength = readUInt32(stream) - (java.lang.Integer.BYTES * 2)
                val subBuffer = ByteArray(java.lang.Integer.BYTES).also { stream.read(it) }
                val atomSubType = String(subBuffer, Charsets.US_ASCII)
                if (atom.subAtoms == null) {
                    atom.subAtoms = mutableListOf()
                }
                atom.subAtoms!!.add(atomSubType)
                skipBytes(stream, subAtomLength.toLong())
                bytesConsumed += subAtomLength + (java.lang.Integer.BYTES * 2)
            }
        } else {
            skipBytes(stream, atomLength)
        }
    }

    fun skipBytes(stream: BufferedInputStream, bytes: Long) {
        val CHUNK_BUFFER_SIZE: Int = 32768
        // Splits the count into full 32768-byte chunks and a remainder: 70000 gives two chunks
        // totalling 65536 and a 4464-byte tail, all read and discarded.
        val fractionBuffer = ByteArray((bytes % CHUNK_BUFFER_SIZE).toInt())
        val buffer = ByteArray(CHUNK_BUFFER_SIZE)
        val bufferCount = floor(bytes / CHUNK_BUFFER_SIZE.toDouble()).toInt()
        if (bufferCount > 0) {
            repeat(bufferCount) {
                stream.read(buffer)
            }
        }
        stream.read(fractionBuffer)
    }
}
