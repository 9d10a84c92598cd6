/*
 * The in variance lets a callback for a supertype of T stand in where a callback for T is
 * expected.
 */
package snapshot

import com.lorberio.lib.snapshot.SnapshotException

/**
 * Outcome of a Snapshot API call: the response data (possibly null) or the error.
 */
interface SnapshotCallback<in T> {
    fun onSuccess(data: T?)

    fun onError(e: SnapshotException)
}
