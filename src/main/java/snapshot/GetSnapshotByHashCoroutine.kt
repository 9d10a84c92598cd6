/*
 * Fetches a snapshot by content hash after authentication. Unlike the granularity query, an empty
 * hash is sent to the server unchecked.
 */
package snapshot

import app.auth.AuthTokenHelper
import com.lorberio.lib.snapshot.api.SnapshotFetchResponse

suspend fun SnapshotManager.getSnapshotByHashCoroutine(callback: SnapshotCallback<SnapshotFetchResponse>, contentHash: String) {
    runWithContext(callback) {
        val apiCall = api!!.getSnapshotByContentHash(AuthTokenHelper.getAuthorizationHeader(appContext!!), contentHash)
        apiCall.enqueue(GetSnapshotByHashCallback(callback))
    }
}
