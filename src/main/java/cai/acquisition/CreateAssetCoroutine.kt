package cai.acquisition

import com.lorberio.lib.cai.api.CAICreationRequest
import com.lorberio.lib.cai.api.CAICreationResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/**
 * Create a new CAI asset
 *
 * @param callback - Callback for the result of this method call
 * @param file - The file of the asset to create
 * @param request - Request object with the metadata for the asset
 */
internal fun CAIAcquisitionManager.createCAIAsset(
    callback: ResultCallback<CAICreationResponse>,
    file: File,
    request: CAICreationRequest
) {
    // The launch is tied to no lifecycle; the work runs on the IO dispatcher, and the result
    // arrives only through the callback.
    GlobalScope.launch(Dispatchers.IO) {
        runWhenContextReady(callback) {
            // The whole file is sent as one multipart part named "file", typed as JPEG whatever
            // its extension.
            val filePart = MultipartBody.Part.createFormData(
                "file",
                file.name,
                file
                    .asRequestBody("image/jpeg".toMediaTypeOrNull())
            )
            // Built inside the block so that it uses the token refreshed by runWhenContextReady.
            api.createCAIAsset(sdkToken!!, request, filePart)
                .enqueue(SnapshotCreateCallback(callback))
        }
    }
}
