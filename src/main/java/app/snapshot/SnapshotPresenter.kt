/*
 * Holds the schedulers, content hash, SnapshotManager and nullable upload DAO that the fragment's
 * stream wiring and the markSynced extensions read. It also defines the view contract those
 * streams drive. With a null repository, markSynced writes nothing.
 */
package app.snapshot

import app.presenter.BasePresenter
import com.lorberio.lib.snapshot.SnapshotException
import com.lorberio.lib.snapshot.api.GranularityResponse
import com.lorberio.lib.snapshot.api.SnapshotFetchResponse
import com.lorberio.lib.snapshot.api.SnapshotResponse
import app.media2.ComplianceDao
import io.reactivex.Scheduler
import snapshot.SnapshotManager

/**
 * @param ioScheduler Schedulers to use for I/O bound tasks.
 * @param mainScheduler Schedulers to use for non-I/O bound tasks.
 */
class SnapshotPresenter(
	val mainScheduler: Scheduler,
	val ioScheduler: Scheduler,
	val contentHash: String,
	val fetcher: SnapshotManager,
	val repository: ComplianceDao?
) :
	BasePresenter<SnapshotPresenter.SnapshotView>() {

	/**
	 * Presenter's view
	 */
	interface SnapshotView : BasePresenter.BaseView {
		/**
		 * Called with false when a selection update starts and with true once it answers, with or
		 * without an error.
		 */
		fun setEnabled(enabled: Boolean)

		fun showTitle()

		fun showFooter()

		fun showEmpty()

		fun showContent()

		fun showOffline()

		fun showError(exception: SnapshotException)

		fun showRetry()

		/**
		 * Called when a content-hash or share event arrives, and again when its result arrives.
		 */
		fun showLoading()

		/**
		 * Called when a fetch or share fails.
		 */
		fun hideLoading()

		fun showSpinner()

		/**
		 * Receives each non-null fetch result; markSynced then stores its id.
		 */
		fun onFetchResult(result: SnapshotFetchResponse)

		fun showSnapshot(result: SnapshotResponse)

		/** Show the granularity results. */
		fun showGranularity(result: GranularityResponse)

		/**
		 * Called only after a delete returns a non-null response.
		 */
		fun clearContent()

		/**
		 * True while a delete request is pending, false once it answers.
		 */
		fun setRefreshing(refreshing: Boolean)
	}
}
