/*
 * Ends the focus marker's fade: when the animation finishes, the point is cleared and the layout
 * redrawn so the marker vanishes; other animation events do nothing.
 */
package capture.listeners

import android.animation.Animator
import com.lorberio.lorberioCapture.feature.capture.FocusPointLayout

class FocusAnimatorListener(val layout: FocusPointLayout) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animator: Animator) {}

    override fun onAnimationEnd(animator: Animator) {
        layout.focusPoint = null
        layout.invalidate()
    }

    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationStart(animator: Animator) {}
}
