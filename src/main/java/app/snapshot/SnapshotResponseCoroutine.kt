package app.snapshot

import com.lorberio.lib.snapshot.api.SnapshotResponse

/**
 * Marks the sessionKey record synced and stores the response id as text.
 */
fun SnapshotPresenter.markSynced(it: SnapshotResponse) {
	repository?.updatePermitted(sessionKey, true, it.id.toString())
}
