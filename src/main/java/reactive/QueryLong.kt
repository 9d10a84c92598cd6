/*
 * Projecting only the requested column makes it index 0. A null cursor also yields null, and use
 * closes the cursor even on the early return.
 */
package reactive

import android.content.Context
import android.net.Uri

/**
 * Reads one Long column of the first row the content resolver returns for the uri; null when
 * there is no row or the value is null.
 */
fun Context.queryLong(uri: Uri, column: String): Long? {
    contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            return cursor.getLong(0)
        }
    }
    return null
}
