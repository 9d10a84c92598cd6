/*
 * Runs a SnapshotFragment's first load. It makes sure the Room database exists, loads the
 * fragment's upload record and caches its file. Then, on the main thread, it attaches the view and
 * subscribes the presenter to five event streams. Each stream turns an event into one
 * SnapshotManager call, wrapped in Observable.create with a callback that emits a (result, error)
 * pair. The subscriber updates the view and, for fetch, share and delete outcomes, launches
 * markSynced, clearRecord or deleteRecord on an I/O coroutine. The last two onNext calls start the
 * first fetch and granularity request.
 */
package app.snapshot

import androidx.room.Room
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lorberio.lib.network.JSendResponse
import com.lorberio.lib.snapshot.SnapshotException
import com.lorberio.lib.snapshot.api.GranularityResponse
import com.lorberio.lib.snapshot.api.SnapshotFetchResponse
import com.lorberio.lib.snapshot.api.SnapshotResponse
import com.lorberio.lorberioCapture.feature.persistance.db.AppDatabase
import io.reactivex.Observable
import io.reactivex.rxkotlin.plusAssign
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.media3.copyUriToCache
import app.db.migrations.AddLocalCaiEligibleMigration
import app.db.migrations.CreateCaiFilesMigration
import java.util.UUID

suspend fun SnapshotFragment.performFirstFetches() {
		val context = requireContext()
		// The database is built only when no instance exists. Inside the lock, the elvis rechecks
		// the instance, so concurrent callers build it at most once.
		if (AppDatabase.instance == null) {
			synchronized(AppDatabase::class) {
				val builder = Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "compliance.db")
				builder.addMigrations(CreateCaiFilesMigration(), AddLocalCaiEligibleMigration())
				AppDatabase.instance = AppDatabase.instance ?: builder.build()
			}
		}
		// fragmentId!! throws if it is unset. With no database or no record for the id, nothing
		// below runs and only a Crashlytics log line is written.
		AppDatabase.instance?.uploadDao()?.getById(fragmentId!!)?.let { record ->
			snapshotItem = record
			// path!! and contentHash!! throw if the record lacks them. The returned flag, saying
			// whether a copy was made, is kept in deleteOnDestroy.
			val (cachedFile, copiedToCache) = copyUriToCache(requireContext(), record.path!!, record.contentHash!!)
			selection.file = cachedFile
			deleteOnDestroy = copiedToCache
			// View attachment, every subscription and the first emissions run on the main
			// dispatcher.
			withContext(Dispatchers.Main) {
				with(presenter) {
					attachView(this@performFirstFetches)
					// Each content-hash emission shows loading and starts one fetch. flatMap keeps
					// earlier fetches subscribed, so overlapping hashes can each deliver a result.
					disposables += contentHashEvents.subscribeOn(mainScheduler)
						.doOnNext { showLoading() }
						.subscribeOn(ioScheduler)
						.observeOn(mainScheduler)
						.flatMap { hash ->
							Observable.create<Pair<SnapshotFetchResponse?, SnapshotException?>> { emitter ->
								fetcher.fetchSnapshot(hash, FetchResponseCallback(emitter))
							}
						}
						.observeOn(mainScheduler)
						.subscribe({ (response, error) ->
							response?.let {
								showLoading()
								onFetchResult(it)
								// markSynced writes the response id as text to the contentHash
								// record, off the main thread.
								GlobalScope.launch(Dispatchers.IO) { markSynced(it) }
							}
							error?.let {
								hideLoading()
								showError(it)
								// A failed content-hash fetch clears the snapshot id of the
								// contentHash record.
								GlobalScope.launch(Dispatchers.IO) { clearRecord() }
							}
						}, { it.printStackTrace() })
					// Reset emissions show the spinner before the request. The title is shown for
					// every outcome, whether success or error.
					disposables += resetEvents.subscribeOn(mainScheduler)
						.doOnNext { showSpinner() }
						.subscribeOn(ioScheduler)
						.observeOn(mainScheduler)
						.flatMap {
							// Each reset emission issues one granularity request for contentHash.
							Observable.create<Pair<GranularityResponse?, SnapshotException?>> { emitter ->
								fetcher.getGranularity(contentHash, GranularityCallback(emitter))
							}
						}
						.observeOn(mainScheduler)
						.subscribe({ (granularity, error) ->
							showTitle()
							granularity?.let { showGranularity(it) }
							error?.let { showError(it) }
						}, { it.printStackTrace() })
					// The view stays disabled until updateSnapshot answers. It is re-enabled on
					// success and on error alike, and only a success shows the empty state.
					disposables += selectionEvents.subscribeOn(mainScheduler)
						.doOnNext { setEnabled(false) }
						.subscribeOn(ioScheduler)
						.observeOn(mainScheduler)
						.flatMap { selected ->
							Observable.create<Pair<Unit?, SnapshotException?>> { emitter ->
								fetcher.updateSnapshot(selected, SnapshotUpdateCallback(emitter))
							}
						}
						.observeOn(mainScheduler)
						.subscribe { (_, error) ->
							setEnabled(true)
							if (error == null) showEmpty() else showError(error)
						}
					// Here observeOn comes before doOnNext, so showLoading runs on mainScheduler.
					disposables += shareEvents.subscribeOn(ioScheduler)
						.observeOn(mainScheduler)
						.doOnNext { showLoading() }
						.flatMap { selected ->
							Observable.create<Pair<SnapshotResponse?, SnapshotException?>> { emitter ->
								fetcher.createSnapshot(selected, SnapshotResponseCallback(emitter))
							}
						}
						.observeOn(mainScheduler)
						.subscribe { (snapshot, error) ->
							snapshot?.let {
								showLoading()
								showSnapshot(it)
								GlobalScope.launch(Dispatchers.IO) { markSynced(it) }
							}
							error?.let {
								hideLoading()
								showError(it)
							}
						}
					// JSendResponseCallback forwards a null payload. A (null, null) pair therefore
					// only clears the refresh indicator and leaves the content and record
					// untouched.
					disposables += deleteEvents.subscribeOn(ioScheduler)
						.observeOn(mainScheduler)
						.doOnNext { setRefreshing(true) }
						.flatMap { id ->
							Observable.create<Pair<JSendResponse<*>?, SnapshotException?>> { emitter ->
								fetcher.deleteSnapshot(id, JSendResponseCallback(emitter))
							}
						}
						.observeOn(mainScheduler)
						.subscribe { (response, error) ->
							setRefreshing(false)
							response?.let {
								// Only a successful delete clears the record's snapshot id and the
								// view.
								GlobalScope.launch(Dispatchers.IO) { deleteRecord() }
								clearContent()
							}
							error?.let { showError(it) }
						}
				}
				// UUID.fromString throws IllegalArgumentException if the stored id is not in UUID
				// form.
				record.snapshotId?.let { sessionId -> selection.snapshotId = UUID.fromString(sessionId) }
				// These emissions come after the subscriptions above and trigger the fetch and
				// granularity pipelines.
				contentHashEvents.onNext(contentHash)
				resetEvents.onNext(Unit)
			}
		} ?: FirebaseCrashlytics.getInstance().log("SnapshotFragment: Couldn't retrieve record from DB")
	}
