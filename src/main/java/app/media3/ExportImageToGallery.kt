package app.media3

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.coroutines.suspendCoroutine

object ExportImageToGallery {

    // Copies the image into a sub folder of the shared Pictures folder, then deletes the original.
    // Returns null, keeping the original, when the copy fails.
    suspend fun exportImageFileToGalleryFolder(context: Context, file: File, subFolderName: String, title: String): Uri? {

        // Android Q 10
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentValuesCollection = ContentValues()
            // The name is the title plus the source file's extension, e.g. title "photo" and
            // "a.jpg" give "photo.jpg"; the MIME type is always JPEG.
            contentValuesCollection.put(MediaStore.Images.Media.DISPLAY_NAME, "$title.${file.extension}")
            contentValuesCollection.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")   // Media Type jpeg
            contentValuesCollection.put(
                    MediaStore.Images.Media.RELATIVE_PATH,  // Set relative path
                    "Pictures/" + subFolderName
            )
            // While IS_PENDING is 1 only this app sees the entry, so other apps never read a
            // half-written image.
            contentValuesCollection.put(MediaStore.Images.Media.IS_PENDING, 1)
            val resolver = context.contentResolver
            // IS_PENDING =1 means pending, owner only, IS_PENDING =0 means all can access
            val itemUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValuesCollection)!!
            try {
                // Write to uri
                val outputStream = resolver.openOutputStream(itemUri, "w")!!
                val inputStream = file.inputStream()
                // Streams the file in 32 KiB chunks instead of loading it whole.
                inputStream.copyTo(outputStream, 32 * 1024)
                inputStream.close()
                outputStream.close()
            } catch (e: IOException) {
                e.printStackTrace();
                // The empty or partial entry is removed and the original kept: nothing is exported.
                resolver.delete(itemUri, null, null)
                return null
            }

            //Write complete IS_PENDING =0 means all can access
            contentValuesCollection.clear()
            // Clearing IS_PENDING publishes the image to other apps.
            contentValuesCollection.put(MediaStore.Images.Media.IS_PENDING, 0)
            resolver.update(itemUri, contentValuesCollection, null, null)

            //Delete files in app directory
            file.delete()

            // Return uri of saved image
            return itemUri
        }
        // prior Android Q
        else {
            // Get directory
            val separator = File.separator
            // Example: subfolder "Captures" gives the public Pictures directory followed by
            // "/Captures".
            val folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath + separator + subFolderName
            val folder = File(folderPath)

            // Set image path
            var itemFile = File(folder.absolutePath + separator + title + "." + file.extension)

            // Create folder if it doesn't exist
            if (!folder.exists()) {
                // mkdirs also creates any missing parent directories.
                folder.mkdirs()
            }

            // Write to the image path
            try {
                // Write to path
                val outputStream = FileOutputStream(itemFile)
                val inputStream = file.inputStream()
                inputStream.copyTo(outputStream, 32 * 1024)
                inputStream.close()
                outputStream.close()
            } catch (e: java.io.IOException) {
                e.printStackTrace();
                // The missing or partial file is not scanned and the original is kept.
                itemFile.delete()
                return null
            }

            // Scan the new file
            val uri = suspendCoroutine<Uri?> { cont ->
                MediaScannerConnection.scanFile(context, arrayOf(itemFile.absolutePath), null,
                        MediaScanCallback(cont))
            }

            //Delete files in app directory
            file.delete()

            // Return the uri
            return uri
        }
    }
}
