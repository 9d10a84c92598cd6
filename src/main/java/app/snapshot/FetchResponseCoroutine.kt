package app.snapshot

import com.lorberio.lib.snapshot.api.SnapshotFetchResponse

/**
 * Overload for fetch results; same sessionKey update as the snapshot-response version.
 */
fun SnapshotPresenter.markSynced(it: SnapshotFetchResponse) {
	repository?.updatePermitted(sessionKey, true, it.id.toString())
}
