/*
 * Pairs an Activity with a mutable retry counter starting at 0.
 */
package app.media

import android.app.Activity

class ActivityHolder(val activity: Activity) {
    var retryCount: Int = 0
}
