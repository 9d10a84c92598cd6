package snapshot

import com.lorberio.lib.snapshot.api.SnapshotFetchResponse

suspend fun SnapshotManager.getSnapshotByHashCoroutine(callback: SnapshotCallback<SnapshotFetchResponse>, contentHash: String) {
    runWithContext(callback) {
        val apiCall = api!!.getSnapshotByContentHash(userId!!, contentHash)
        apiCall.enqueue(GetSnapshotByHashCallback(callback))
    }
}
