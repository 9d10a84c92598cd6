/*
 * Enqueues a delete after authentication, sending the manager's authToken field as it is instead
 * of an AuthTokenHelper header.
 */
package snapshot

import com.lorberio.lib.network.JSendResponse
import java.util.UUID

internal suspend fun SnapshotManager.deleteSnapshotCoroutine(callback: SnapshotCallback<JSendResponse<Any>>, snapshotId: UUID) {
    runWithContext(callback) {
        val apiCall = api!!.deleteSnapshot(authToken!!, snapshotId)
        apiCall.enqueue(DeleteSnapshotCallback(callback))
    }
}
