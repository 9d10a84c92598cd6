/*
 * Undoes an activity's orientation lock after a fixed wait.
 */
package app.dradetor

import com.lorberio.lorberioCapture.feature.dradetor.DradeTorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Holds the orientation lock of DradeTorAction case 1 for a while, then puts back the orientation
 * the activity asked for before the lock.
 */
class OrientationCoroutine(val activity: DradeTorActivity) {
    suspend operator fun invoke() {
        // Cancelling the Job during this wait leaves the lock in place.
        delay(LOCK_MILLIS)
        // The lock is read after the wait, so a lock replaced in the meantime is the one undone.
        val lock = activity.orientationLock.value
        // This coroutine runs on Default until here, but the activity's orientation has to be set
        // on the main thread.
        withContext(Dispatchers.Main) { lock.activity.requestedOrientation = lock.previousOrientation }
    }

    companion object {
        const val LOCK_MILLIS = 3000L
    }
}
