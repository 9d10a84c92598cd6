/*
 * Turns a snapshot fetch's callback results into (response, error) pairs pushed to an Rx emitter,
 * so results and errors reach one Observable subscriber.
 */
package app.snapshot

import com.lorberio.lib.snapshot.SnapshotException
import com.lorberio.lib.snapshot.api.SnapshotFetchResponse
import io.reactivex.ObservableEmitter
import snapshot.SnapshotCallback

class FetchResponseCallback(
	private val emitter: ObservableEmitter<Pair<SnapshotFetchResponse?, SnapshotException?>>
) : SnapshotCallback<SnapshotFetchResponse?> {

	override fun onSuccess(data: SnapshotFetchResponse?) {
		// A null success payload emits nothing, so the subscriber gets neither a result nor an
		// error for that call.
		data?.let { emitter.onNext(it to null) }
	}

	override fun onError(e: SnapshotException) {
		emitter.onNext(null to e)
	}
}
