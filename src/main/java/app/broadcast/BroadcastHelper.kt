package app.broadcast

import android.content.Context
import android.content.Intent

/**
 * Send a copy of [intent] as a broadcast scoped to the application package.
 */
fun broadcastToOwnPackage(
    context: Context,
    intent: Intent,
) {
    // Copying keeps the caller's intent free of the package restriction.
    val scopedIntent = Intent(intent)
    scopedIntent.setPackage(context.packageName)
    context.sendBroadcast(scopedIntent)
}
