package app.snapshot

import com.lorberio.lib.snapshot.api.SnapshotResponse

/**
 * Marks the contentHash record synced and stores the response id as text.
 */
fun SnapshotPresenter.markSynced(response: SnapshotResponse) {
	repository?.updatePermitted(contentHash, true, response.id.toString())
}
