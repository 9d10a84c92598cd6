@file:JvmName("FileUtilsKt")

package app.media3

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/**
 * Copies the contents of a content URI into the cache directory, named after useHash with an
 * extension taken from its mime type; any other string is taken as a file path. The flag tells
 * whether the contents were copied into the cache. Throws if the content URI has no mime type.
 */
fun copyUriToCache(context: Context, imgString: String, useHash: String): Pair<File?, Boolean> {
    var sharedItemFile: File? = null
    var isContentUri = false
    val uri = Uri.parse(imgString)
    // Only content URIs are copied. Only mp4 and 3gpp keep their type; every other MIME type gets
    // ".jpg", e.g. hash "ab12" with video/mp4 gives "ab12.mp4" in the cache directory.
    if (uri.scheme == "content") {

        // Obtain the mime type of the shared file.
        val mimeType = context.contentResolver.getType(uri)!!

        // Obtain a mime type extension.
        val mimeTypeExtension = when (mimeType) {
            "video/mp4" -> ".mp4"
            "video/3gpp" -> ".3gp"
            else -> ".jpg"
        }

        // If the URI cannot be opened, nothing is copied.
        context.contentResolver.openInputStream(uri)?.use { inputStream ->
            // Copy the incoming content URI's contents to app-private storage.
            sharedItemFile = File(context.cacheDir, "$useHash$mimeTypeExtension")
            val outputStream = sharedItemFile!!.outputStream()
            inputStream.copyTo(outputStream, 32 * 1024)
            // Set only after the copy completes, so true means the cache file holds the full
            // contents.
            isContentUri = true
            outputStream.close()
        }
    } else {
        // Any other string is used as a file path as is, and the flag stays false.
        sharedItemFile = File(imgString)
    }
    return Pair(sharedItemFile, isContentUri)
}

/**
 * Returns the TITLE column of the first row, or null when the provider returns no cursor or no
 * row.
 */
fun queryDisplayTitle(resolver: ContentResolver, uri: Uri) = resolver
        .query(uri, arrayOf(MediaStore.MediaColumns.TITLE), null, null, null)
        ?.use { if (it.moveToFirst()) it.getString(0) else null }
