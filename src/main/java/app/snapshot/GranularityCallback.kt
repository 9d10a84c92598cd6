/*
 * Bridges a granularity request's callback to an Rx emitter as (response, error) pairs. A null
 * success payload emits nothing, and each error emits a null-response pair.
 */
package app.snapshot

import com.lorberio.lib.snapshot.SnapshotException
import com.lorberio.lib.snapshot.api.GranularityResponse
import io.reactivex.ObservableEmitter
import snapshot.SnapshotCallback

class GranularityCallback(
	private val emitter: ObservableEmitter<Pair<GranularityResponse?, SnapshotException?>>
) : SnapshotCallback<GranularityResponse?> {

	override fun onSuccess(data: GranularityResponse?) {
		data?.let { emitter.onNext(it to null) }
	}

	override fun onError(e: SnapshotException) {
		emitter.onNext(null to e)
	}
}
