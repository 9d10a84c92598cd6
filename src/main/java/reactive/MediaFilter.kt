/*
 * Decides whether a media item is skipped: either ReactiveMediaProcessor rejects it, or its
 * content hash is already counted in the reactive-file table. Computing the hash reads the item's
 * whole content through the content resolver.
 */
package reactive

import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import app.media.HashUtils
import app.reactive.ReactiveMediaProcessor
import com.lorberio.lib.database.SRLDatabase

/**
 * True when `reactiveFiles` already holds the content hash of this item, i.e. the reactive
 * pipeline has processed it before (SrlMetadataManager inserts the row after hashing). The hash is
 * made as the pipeline makes it: a plain hash of the bytes for images, the hash of the
 * per-2,000,000-byte hashes for videos (VideoMetadataWriter.populateMetadata).
 */
internal fun isAlreadyProcessed(context: Context, uri: Uri): Boolean {
    // Any exception from opening or reading the item is printed, and the item counts as not
    // processed.
    val contentHash = try {
        contentHashOf(context, uri)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    } ?: return false
    val reactiveFileDao = SRLDatabase.getInstance(context)?.getReactiveFileDao() ?: return false
    return reactiveFileDao.countByHash(contentHash) > 0
}

private fun contentHashOf(context: Context, uri: Uri): String? {
    // On Android 10 and later the original bytes are requested, and opening them can throw, which
    // isAlreadyProcessed turns into false.
    val source = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) MediaStore.setRequireOriginal(uri) else uri
    val isVideo = context.contentResolver.getType(uri)?.startsWith("video/") == true
    val inputStream = context.contentResolver.openInputStream(source) ?: return null
    inputStream.use { stream ->
        if (!isVideo) {
            return HashUtils.hash(stream.readBytes())
        }
        // Example: 5,000,000 bytes give chunk hashes for 2,000,000, 2,000,000 and 1,000,000 bytes.
        // Exactly 4,000,000 bytes give two hashes, because the third round reads nothing and
        // stops.
        val chunkSize = 2000000
        val chunk = ByteArray(chunkSize)
        val sb = StringBuilder()
        while (true) {
            // Fills a whole chunk unless the stream ends, as one read of the same size does.
            var filled = 0
            while (filled < chunkSize) {
                val read = stream.read(chunk, filled, chunkSize - filled)
                if (read <= 0) break
                filled += read
            }
            if (filled <= 0) break
            // A short last chunk is trimmed so that bytes left in the reused buffer from the
            // previous round are not hashed.
            sb.append(HashUtils.hash(if (filled < chunkSize) chunk.copyOf(filled) else chunk))
            if (filled < chunkSize) break
        }
        return HashUtils.hash(sb.toString().toByteArray())
    }
}

internal object MediaFilter {
    /**
     * Excluded: not eligible for reactive processing, or processed before.
     */
    fun isExcluded(context: Context, uri: Uri): Boolean {
        // The eligibility test runs first and short-circuits, so the file is only read for
        // eligible items.
        return !ReactiveMediaProcessor(context).isEligible(context, uri) || isAlreadyProcessed(context, uri)
    }
}
