package raldafen

import com.lorberio.lib.dalralix.api.SubmissionDetails
import okhttp3.MultipartBody

fun RaldaFenManager.submitMedia(
  callback: ResultCallback<Void?>,
  details: SubmissionDetails,
  filePart: MultipartBody.Part,
) {
  runWhenContextReady(callback) {
    // sdkToken is read here, after the refresh, not captured before runWhenContextReady.
    val call = apiService.submitMediaFile(sdkToken, details, filePart)
    call.enqueue(SubmitMediaCallback(callback, this@submitMedia))
  }
}
