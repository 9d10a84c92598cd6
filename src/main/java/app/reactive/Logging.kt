package app.reactive

import android.util.Log

/**
 * Debug log line of the reactive pipeline.
 */
internal fun String.logd() = Log.d("Lorberio", this)
