/*
 * Mutable holder for one replayable request. hash and contentHash are one field under two names,
 * and the accessor functions turn unset values into defaults, except path, which throws on a null
 * url.
 */
package requests

import http.HeaderPair

/**
 * A request kept for replay (SyncRecordMapper, MediaSyncer): absolute URL, method, body, the
 * content hash it reports on, and its headers.
 */
class SyncRequest {
    var url: String? = null
    var method: String? = null
    var body: String? = null
    var hash: String? = null
    var headers: List<HeaderPair> = emptyList()

    /** Same value as [hash]; the workers set it under this name. */
    var contentHash: String?
        get() = hash
        set(value) {
            hash = value
        }

    /** The signed and replayed body. */
    fun signingPayload(): String = body ?: ""

    /** The absolute URL to replay to. */
    fun path(): String = url!!

    fun contentHash(): String = hash ?: ""
}
