/*
 * Passes contentHash to repository.clearSnapshotIdByHash, exactly as clearRecord does.
 */
package app.snapshot

/**
 * Does nothing when repository is null; runs on IO after a successful delete.
 */
fun SnapshotPresenter.deleteRecord() {
	repository?.clearSnapshotIdByHash(contentHash)
}
