/*
 * Adapts SnapshotCallback to an Rx emitter of Pair values.
 */
package app.snapshot

import com.lorberio.lib.snapshot.SnapshotException
import com.lorberio.lib.snapshot.api.SnapshotFetchResponse
import io.reactivex.ObservableEmitter
import snapshot.SnapshotCallback

/**
 * Reports only success or failure to the emitter; the fetch response itself is dropped.
 */
class SnapshotUpdateCallback(
	private val emitter: ObservableEmitter<Pair<Unit?, SnapshotException?>>
) : SnapshotCallback<SnapshotFetchResponse?> {

	override fun onSuccess(data: SnapshotFetchResponse?) {
		@Suppress("UnnecessaryParentheses")
		// Unit is a legit result here.
		emitter.onNext((Unit to null))
	}

	override fun onError(e: SnapshotException) {
		// Errors travel through onNext, not onError, so the stream stays open and subscribers
		// check the second half. The emitter is never completed here.
		emitter.onNext(null to e)
	}
}
