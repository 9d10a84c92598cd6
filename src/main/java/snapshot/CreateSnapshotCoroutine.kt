/*
 * Uploads a file with its create request as a multipart call once runWithContext has
 * authenticated, and hands the reply to CreateSnapshotCallback.
 */
package snapshot

import app.media.mimeTypeFor
import com.lorberio.lib.snapshot.api.SnapshotCreateRequest
import com.lorberio.lib.snapshot.api.SnapshotResponse
import app.auth.AuthTokenHelper
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

internal suspend fun SnapshotManager.createSnapshotCoroutine(callback: SnapshotCallback<SnapshotResponse>, file: File, request: SnapshotCreateRequest) {
    runWithContext(callback) {
        val mimeType = mimeTypeFor(file.extension)

        // The part is named file and keeps the file's own name. A MIME string that can't be parsed
        // becomes a null media type rather than an error.
        val body = MultipartBody.Part.createFormData(
            "file",
            file.name,
            file.asRequestBody(mimeType.toMediaTypeOrNull())
        )

        val apiCall = api!!.createSnapshot(AuthTokenHelper.getAuthorizationHeader(appContext!!), request, body)
        apiCall.enqueue(CreateSnapshotCallback(callback))
    }
}
