/*
 * Requests the granularity choices for a content hash. An empty hash is rejected inside the
 * runWithContext block, so authentication still runs first but no call is made.
 */
package snapshot

import app.auth.AuthTokenHelper
import com.lorberio.lib.snapshot.SnapshotException
import com.lorberio.lib.snapshot.api.GranularityResponse

suspend fun SnapshotManager.getGranularitiesCoroutine(callback: SnapshotCallback<GranularityResponse>, contentHash: String) {
    runWithContext(callback) {
        if(contentHash.isEmpty()) {
            callback.onError(SnapshotException("Content hash must not be empty"))
        } else {
            val apiCall = api!!.getGranularities(AuthTokenHelper.getAuthorizationHeader(appContext!!), contentHash)
            apiCall.enqueue(GetGranularitiesCallback(callback))
        }
    }
}
