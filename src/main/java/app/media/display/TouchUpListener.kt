/*
 * Reports finished touches on the video player to the fragment's tap listener.
 */
package app.media.display

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Passes the end of a touch on the player to the host's tap listener; the touch goes on to the
 * player's own controls.
 */
class TouchUpListener(private val fragment: VideoDisplayFragment) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Only ACTION_UP counts, so a drag reports once, when the finger lifts. Nothing happens
        // when tapListener is null.
        if (event.action == MotionEvent.ACTION_UP) fragment.tapListener?.onItemTap()
        return false
    }
}
