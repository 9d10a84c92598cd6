/*
 * Pairs an activity with the orientation it requested before the lock, which defaults to
 * unspecified.
 */
package orientation

import android.app.Activity
import android.content.pm.ActivityInfo

/**
 * The viewer's orientation lock: the activity it locks and the orientation it asked for before
 * the lock, which OrientationCoroutine puts back.
 */
class OrientationLock(@JvmField val activity: Activity) {

    @JvmField
    var previousOrientation: Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
}
