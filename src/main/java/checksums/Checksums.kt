/*
 * Computes the content hash by reading the stream in fixed chunks. Each chunk is hashed with
 * HashUtils.hash and the hash strings are joined in read order. The joined text is hashed once
 * more to give the result.
 */
package checksums

import app.media.HashUtils
import java.io.InputStream

/**
 * The content hash written at capture time (app/media/VideoMetadataWriter.kt): each
 * 2,000,000-byte chunk is hashed, the hashes are appended as text and that text is hashed.
 */
object Checksums {

    /**
     * Reads the stream to its end and closes it. Returns "" when reading fails.
     */
    @JvmStatic
    fun compute(inputStream: InputStream): String {
        val sb = StringBuilder()
        return try {
            inputStream.use { stream ->
                val chunkSize = 2000000
                var buffer = ByteArray(chunkSize)
                while (true) {
                    var filled = stream.read(buffer)
                    // A short read is topped up, so every chunk but the last is chunkSize bytes long.
                    while (filled in 1 until chunkSize) {
                        val more = stream.read(buffer, filled, chunkSize - filled)
                        if (more <= 0) break
                        filled += more
                    }
                    // An empty stream ends the loop before any chunk, so the result is the hash of
                    // an empty byte array.
                    if (filled <= 0) break
                    // The last, shorter chunk is trimmed so unread buffer bytes are not hashed.
                    if (filled < chunkSize) {
                        // After trimming, the next read into the shorter buffer returns -1 and
                        // ends the loop. For example, 4,500,000 bytes give three chunk hashes: two
                        // of 2,000,000 bytes and one of 500,000.
                        buffer = buffer.copyOf(filled)
                    }
                    sb.append(HashUtils.hash(buffer))
                }
            }
            // Kotlin's toByteArray encodes the joined hash text as UTF-8.
            HashUtils.hash(sb.toString().toByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
