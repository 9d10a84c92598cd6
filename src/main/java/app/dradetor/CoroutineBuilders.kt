/*
 * Gives Java callers plain static calls that run a suspending class on the Default dispatcher.
 */
package app.dradetor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Starts the viewer's coroutines for DradeTorAction, which is Java and cannot build suspend blocks.
 */
object CoroutineBuilders {

    /**
     * Each call makes a new scope with no parent, so the returned Job is the only way to cancel
     * the work.
     */
    @JvmStatic
    fun launch(coroutine: OrientationCoroutine): Job = CoroutineScope(Dispatchers.Default).launch { coroutine() }

    @JvmStatic
    fun launch(coroutine: DeleteMediaCoroutine): Job = CoroutineScope(Dispatchers.Default).launch { coroutine() }
}
