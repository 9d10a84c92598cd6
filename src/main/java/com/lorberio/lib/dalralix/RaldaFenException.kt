/*
 * Exception that carries a message, an optional cause, and a nullable error code set only by the
 * third constructor.
 */
package com.lorberio.lib.dalralix

class RaldaFenException : Exception {
    var errorCode : Int? = null
    constructor(errorMessage: String) : super(errorMessage)
    constructor(message: String, throwable: Throwable) : super(message, throwable)
    constructor(message: String, code: Int) : super(message) {
        this.errorCode = code
    }
}
