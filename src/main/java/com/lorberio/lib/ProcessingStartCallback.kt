/*
 * Two-outcome callback: success carries nothing and error carries the cause.
 */
package com.lorberio.lib

/**
 * Told whether the processing of a captured photo or video was handed to its worker.
 */
interface ProcessingStartCallback {
    fun success()
    fun error(throwable: Throwable)
}
