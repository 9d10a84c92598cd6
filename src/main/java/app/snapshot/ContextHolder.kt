package app.snapshot

import android.content.Context

/**
 * Holds a Context for as long as this holder lives.
 */
class ContextHolder(val context: Context)
