/*
 * Passes the presenter's contentHash to repository.clearSnapshotIdByHash.
 */
package app.snapshot

/**
 * Same delete as deleteRecord; used after a failed content-hash fetch.
 */
fun SnapshotPresenter.clearRecord() {
	repository?.clearSnapshotIdByHash(contentHash)
}
