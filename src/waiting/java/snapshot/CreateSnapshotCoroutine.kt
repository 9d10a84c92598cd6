package snapshot

import app.media.mimeTypeFor
import com.lorberio.lib.snapshot.api.SnapshotCreateRequest
import com.lorberio.lib.snapshot.api.SnapshotResponse
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

internal suspend fun SnapshotManager.createSnapshotCoroutine(callback: SnapshotCallback<SnapshotResponse>, file: File, request: SnapshotCreateRequest) {
    runWithContext(callback) {
        // The MIME type comes from the text after the first dot, e.g. "clip.mp4" gives "mp4".
        val mimeType = mimeTypeFor(file.name.split(".")[1])

        // Sent as the multipart part "file" under the file's own name, with the file's contents as
        // the body.
        val body = MultipartBody.Part.createFormData(
            "file",
            file.name,
            RequestBody.create(MediaType.parse(mimeType), file)
        )

        val apiCall = api!!.createSnapshot(userId!!, request, body)
        apiCall.enqueue(CreateSnapshotCallback(callback))
    }
}
