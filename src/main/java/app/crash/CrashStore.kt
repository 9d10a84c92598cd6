/*
 * Keeps crash reports as JSON files in the app cache and uploads them one at a time. saveCrash
 * writes each report to a file named by the current time in milliseconds. uploadPending reads one
 * file and enqueues it with a CrashUploadCallback, which on success deletes that file and calls
 * uploadPending again, so the directory drains request by request. A failed upload keeps its file.
 */
package app.crash

import android.content.Context
import app.api.CrashUploader
import app.core.ServiceLocator
import com.lorberio.lib.crash.net.Crash
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.Locale
import okio.buffer
import okio.source

class CrashStore(private val context: Context) {

    /**
     * The uploader and the Moshi adapter both come from ServiceLocator, which must be ready before
     * construction.
     */
    private val uploader = ServiceLocator.instance.getService(CrashUploader::class.java)
    private val crashAdapter = ServiceLocator.instance.moshi.adapter(com.lorberio.lib.crash.net.Crash::class.java).nullSafe()
    internal val crashDir: File = File(context.cacheDir, "crashes")

    fun saveCrash(crash: com.lorberio.lib.crash.net.Crash) {
        val json: String = crashAdapter.toJson(crash)
        val filename: String = String.format(Locale.ENGLISH, "%d", System.currentTimeMillis())
        val crashFile = File(crashDir, filename)

        // mkdirs creates crashDir plus a directory at the file's own path, and the delete below
        // removes that directory so the stream can create the file. Nothing is written when mkdirs
        // returns false.
        if (crashFile.mkdirs()) {
            if (crashFile.exists()) crashFile.delete()

            try {
                val fos = FileOutputStream(crashFile)
                val bos = BufferedOutputStream(fos)
                bos.write(json.toByteArray(StandardCharsets.UTF_8))
                bos.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun uploadPending() {
        val children: Array<File>? = crashDir.listFiles()

        if (children != null) {
            if (children.isEmpty()) return

            // listFiles guarantees no order, so which pending crash goes first is not fixed.
            val crashFile: File = children[0]
            var crash: com.lorberio.lib.crash.net.Crash? = null

            try {
                val fis = FileInputStream(crashFile)
                val json = fis.source().buffer()
                crash = crashAdapter.fromJson(json)
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // A null result or a read error enqueues nothing; the file is removed and the next one
            // is sent, so it does not hold back the crashes after it.
            if (crash != null) {
                uploader.uploadCrash(crash).enqueue(CrashUploadCallback(this, crashFile))
            } else if (crashFile.delete()) {
                uploadPending()
            }
        }
    }

}
