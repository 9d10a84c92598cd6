/*
 * Runtime exception with an optional numeric code, set only by the message-and-code constructor.
 */
package com.lorberio.lib.cai

class CAIException : RuntimeException {

    var code: Int? = null

    constructor(errorMessage: String) : super(errorMessage)

    constructor(message: String, cause: Throwable) : super(message, cause)

    constructor(message: String, code: Int) : super(message) {
        this.code = code
    }
}
