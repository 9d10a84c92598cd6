/*
 * Runs on the crashing thread. The throwable's printed trace becomes the report text, tagged with
 * the package name and version name and stored through the SDK's crash store, before the exception
 * is passed on.
 */
package sdk

import app.sdk.Lorberio
import com.lorberio.lib.crash.net.Crash
import java.io.PrintWriter
import java.io.StringWriter

/**
 * The app's uncaught-exception handler: stores the crash as a fatal report for a later upload,
 * then hands the exception to the handler that was installed before this one.
 */
class CrashHandler(private val lorberio: Lorberio) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(t: Thread, e: Throwable) {
        try {
            val crash = Crash()
            val writer = StringWriter()
            e.printStackTrace(PrintWriter(writer))
            crash.stacktrace = writer.toString()
            crash.isFatal = true
            val context = lorberio.context
            crash.hostIdentifier = context.packageName
            crash.hostAppVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName
            // With no crash store the report is dropped, but the exception is still passed on.
            lorberio.crashStore?.saveCrash(crash)
        } finally {
            // The previous handler always gets the crash, even when storing it failed.
            lorberio.defaultExceptionHandler?.uncaughtException(t, e)
        }
    }
}
