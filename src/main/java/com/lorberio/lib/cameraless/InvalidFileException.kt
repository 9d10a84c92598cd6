/*
 * Checked exception that reports its errorMessage field as its message.
 */
package com.lorberio.lib.cameraless

class InvalidFileException : Exception() {
    @JvmField
    val errorMessage: String? = null

    override val message: String?
        get() = errorMessage
}
