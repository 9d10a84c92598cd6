/*
 * Two checks on incoming media: one on the URI's shape alone, and one that reads the MIME type and
 * the MediaStore display name.
 */
package media

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/**
 * Decides which media the reactive pipeline may pick up: items of the shared MediaStore
 * collections, but not the SRL_* files this SDK writes itself.
 */
internal class UriValidator {

    /**
     * A content URI of the MediaStore ("media" authority) on external storage.
     */
    fun isValidUri(uri: Uri): Boolean {
        return uri.scheme == ContentResolver.SCHEME_CONTENT &&
                uri.authority == MediaStore.AUTHORITY &&
                uri.pathSegments.size > 1 && uri.pathSegments[0].startsWith("external")
    }

    /**
     * An image or video that is not one of this SDK's own SRL_* outputs.
     */
    fun isValidMedia(context: Context, uri: Uri, mimeType: String): Boolean {
        // Checked first so other types are rejected without a query.
        if (!mimeType.startsWith("image/") && !mimeType.startsWith("video/")) return false
        var displayName: String? = null
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) displayName = cursor.getString(0)
        }
        // A null cursor, no row or a null name leaves displayName null and the item is accepted;
        // SRL_1.jpg is rejected.
        return displayName?.startsWith("SRL_") != true
    }
}
