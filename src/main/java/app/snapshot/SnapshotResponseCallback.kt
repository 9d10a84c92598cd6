/*
 * Bridges a snapshot-creation callback to an Rx emitter as (response, error) pairs. A null success
 * payload emits nothing, and each error emits a null-response pair.
 */
package app.snapshot

import com.lorberio.lib.snapshot.SnapshotException
import com.lorberio.lib.snapshot.api.SnapshotResponse
import io.reactivex.ObservableEmitter
import snapshot.SnapshotCallback

class SnapshotResponseCallback(
	private val emitter: ObservableEmitter<Pair<SnapshotResponse?, SnapshotException?>>
) : SnapshotCallback<SnapshotResponse?> {

	override fun onSuccess(data: SnapshotResponse?) {
		data?.run { emitter.onNext(this to null) }
	}

	override fun onError(e: SnapshotException) {
		emitter.onNext(null to e)
	}
}
