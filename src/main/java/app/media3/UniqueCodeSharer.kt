/*
 * Writes a code into a fixed private file, replacing any earlier contents, and exposes that file
 * through FileProvider under the caller's authority. It then starts a chooser with
 * startActivityForResult, so the result arrives in the given activity under the given request
 * code.
 */
package app.media3

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import app.media.mimeTypeFor
import java.io.File
import java.io.IOException
import java.io.OutputStreamWriter

object UniqueCodeSharer {
    /**
     * Shares the given unique code as a text file through a chooser.
     */
    fun shareUniqueCode(context: Context, authority: String, activity: Activity, code: String,
                        title: String, requestCode: Int) {

        // Write the code to a private file.
        try {
            val outputStreamWriter = OutputStreamWriter(
                    context.openFileOutput("Lorberio-Unique-Code.txt", Context.MODE_PRIVATE))
            outputStreamWriter.write(code)
            outputStreamWriter.close()
        } catch (e: IOException) {
            Log.e("UniqueCode", "File write failed", e)
        }
        val file = File(context.filesDir, "Lorberio-Unique-Code.txt")

        // Get a content URI for the file.
        val shareImageUri = FileProvider.getUriForFile(context.applicationContext, authority, file)
        val intentBuilder = ShareCompat.IntentBuilder(activity)
                .setType(mimeTypeFor(file.extension))
                .setStream(null)
        // The content URI is attached as the share stream; the stream was cleared by
        // setStream(null) just before.
        if (shareImageUri != null) {
            intentBuilder.addStream(shareImageUri)
        }
        // The same URI is also set as the intent's data with type text/plain, and the read flag
        // lets the chosen app open it.
        val intent = intentBuilder.intent
                .setDataAndType(shareImageUri, "text/plain")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivityForResult(Intent.createChooser(intent, title),
                requestCode)
    }
}
