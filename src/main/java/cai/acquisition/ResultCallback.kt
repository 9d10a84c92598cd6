/*
 * Callback pair through which a CAI request reports either its result, which may be null, or its
 * failure.
 */
package cai.acquisition

import com.lorberio.lib.cai.CAIException

/**
 * Outcome of a CAI request; failures always arrive as CAIException.
 */
interface ResultCallback<in T> {
    fun onSuccess(result: T?)

    fun onFailure(e: CAIException?)
}

/** A callback that takes any response type (the creation callbacks cast it themselves). */
typealias CAICallback = ResultCallback<Any?>
