/*
 * Callers write the shared copy to the path that file returns and then pass it to uri.
 * getUriForFile throws IllegalArgumentException for files outside the provider's configured paths.
 */
package snapshot

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import app.media.mimeTypeFor
import java.io.File

/**
 * Files the snapshot sheet shares: kept in a share folder of the cache (covered by the
 * FileProvider's cache path) and handed out as content URIs.
 */
object FileShareUtils {
    /** The file [name] in the share folder. */
    @JvmStatic
    fun file(context: Context, name: String): File = File(File(context.cacheDir, "shared"), name).apply {
        // Creates the folder on each call, so writing still works after the cache has been
        // cleared.
        parentFile?.mkdirs()
    }

    /** A send intent for [file] through the FileProvider of [authority], readable by the receiver. */
    @JvmStatic
    fun uri(activity: Activity, authority: String, file: File): Intent = Intent(Intent.ACTION_SEND).apply {
        type = mimeTypeFor(file.extension)
        putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, authority, file))
        // Without this flag the receiving app could not open the content URI.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}
