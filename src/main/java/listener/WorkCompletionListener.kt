/*
 * Reports the outcome of one piece of work through two callbacks.
 */
package listener

/**
 * Told once whether a piece of work (such as the data erasure) succeeded.
 */
interface WorkCompletionListener {
    fun onSuccess()
    fun onFailure()
}
