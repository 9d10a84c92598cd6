/*
 * Bridges a JSendResponse callback to an Rx emitter. Unlike the other adapters, it forwards a null
 * success payload, so the subscriber can receive (null, null).
 */
package app.snapshot

import com.lorberio.lib.network.JSendResponse
import com.lorberio.lib.snapshot.SnapshotException
import io.reactivex.ObservableEmitter
import snapshot.SnapshotCallback

internal class JSendResponseCallback(
	private val emitter: ObservableEmitter<Pair<JSendResponse<*>?, SnapshotException?>>
) : SnapshotCallback<JSendResponse<*>> {

	override fun onSuccess(data: JSendResponse<*>?) {
		emitter.onNext(data to null)
	}

	override fun onError(e: SnapshotException) {
		emitter.onNext(null to e)
	}
}
