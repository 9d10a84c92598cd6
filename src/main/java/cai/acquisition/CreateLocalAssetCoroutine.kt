package cai.acquisition

import com.lorberio.lib.cai.api.CAICreationRequest
import com.lorberio.lib.cai.api.CAICreationResponseV2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Create a new CAI asset using local thumbnail image
 *
 * @param callback - Callback for the result of this method call
 * @param request - Request object with the metadata for the asset
 */
internal fun CAIAcquisitionManager.createCAIAssetLocal(callback: ResultCallback<CAICreationResponseV2>, request: CAICreationRequest) {
    // Only the metadata is sent; unlike createCAIAsset, no file part is attached.
    GlobalScope.launch(Dispatchers.IO) {
        runWhenContextReady(callback) {
            // The sdkToken is read here, after runWhenContextReady has refreshed it.
            api.createCAIAssetWithLocalThumbnail(sdkToken!!, request).enqueue(
                CreateAssetV2Callback(callback)
            )
        }
    }
}
