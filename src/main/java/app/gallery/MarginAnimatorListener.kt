/*
 * Applies each animation frame's value to one ConstraintLayout.LayoutParams, setting marginEnd and
 * topMargin to the same number for every marginType. The animator must produce Int values, or the
 * cast throws.
 */
package app.gallery

import android.animation.ValueAnimator
import androidx.constraintlayout.widget.ConstraintLayout

class MarginAnimatorListener(
    val layoutParams: ConstraintLayout.LayoutParams,
    val marginType: Int
) :
        ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {

        when (marginType) {
            0 -> {

                layoutParams.marginEnd = animation.animatedValue as Int

                layoutParams.topMargin = animation.animatedValue as Int
            }
            else               -> {

                layoutParams.marginEnd = animation.animatedValue as Int

                layoutParams.topMargin = animation.animatedValue as Int
            }
        }
    }
}
