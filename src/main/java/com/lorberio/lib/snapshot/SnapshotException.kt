/*
 * A RuntimeException with a mutable numeric code, which is left null by the two constructors that
 * take no code.
 */
package com.lorberio.lib.snapshot

class SnapshotException : RuntimeException {
    var code: Int? = null
    constructor(errorMessage: String) : super(errorMessage)
    constructor(message: String, throwable: Throwable) : super(message, throwable)
    constructor(message: String, code: Int) : super(message) {
        this.code = code
    }
}
