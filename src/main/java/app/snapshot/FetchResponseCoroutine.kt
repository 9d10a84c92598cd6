package app.snapshot

import com.lorberio.lib.snapshot.api.SnapshotFetchResponse

/**
 * Overload for fetch results; same contentHash update as the snapshot-response version.
 */
fun SnapshotPresenter.markSynced(response: SnapshotFetchResponse) {
	repository?.updatePermitted(contentHash, true, response.id.toString())
}
