/*
 * Unchecked exception for calibration errors, created from a message alone, a message with a
 * cause, or a message with an integer code.
 */
package com.lorberio.lib.calibrations

class CalibrationException : RuntimeException {
    constructor(errorMessage: String) : super(errorMessage)
    constructor(message: String, throwable: Throwable) : super(message, throwable)
    constructor(message: String, code: Int) : super(message)
}
