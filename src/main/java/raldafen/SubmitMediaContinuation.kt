package raldafen

import com.lorberio.lib.dalralix.api.SubmissionDetails
import okhttp3.MultipartBody

fun RaldaFenManager.submitMedia(
  callback: ResultCallback<Void?>,
  details: SubmissionDetails,
  filePart: MultipartBody.Part,
) {
  loadSnapshotThen(callback) {
    // Snapshot is read here, after the refresh, not captured before loadSnapshotThen.
    val call = apiService.submitMediaFile(snapshot, details, filePart)
    call.enqueue(SubmitMediaCallback(callback, this@submitMedia))
  }
}
