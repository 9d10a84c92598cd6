/*
 * Inflates activity_drade_tor and holds typed references to its pager, its top and bottom bars and
 * four image buttons. The inflated FrameLayout is passed as both root and activityRoot, so those
 * two fields name the same view. Each child is found with ViewBindings.findChildViewById and
 * asserted non-null, so a layout missing any of these ids throws inside inflate rather than later.
 */
package com.lorberio.lorberioCapture.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.viewbinding.ViewBindings
import androidx.viewpager2.widget.ViewPager2
import com.lorberio.lorberioCapture.R

/**
 * The views of layout activity_drade_tor, bound by DradeTorActivity.
 */
class ActivityDradeTorBinding(
    @JvmField val root: FrameLayout,
    @JvmField val activityRoot: FrameLayout,
    @JvmField val pager: ViewPager2,
    @JvmField val topBar: LinearLayout,
    @JvmField val bottomBar: LinearLayout,
    @JvmField val closeButton: ImageButton,
    @JvmField val orientationButton: ImageButton,
    @JvmField val deleteButton: ImageButton,
    @JvmField val caiButton: ImageButton
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityDradeTorBinding {
            // Inflated without a parent, so the caller must attach the view. The cast fails if the
            // layout's top element is not a FrameLayout.
            val root = inflater.inflate(R.layout.activity_drade_tor, null, false) as FrameLayout
            return ActivityDradeTorBinding(root, root,
                ViewBindings.findChildViewById(root, R.id.pager)!!,
                ViewBindings.findChildViewById(root, R.id.topBar)!!,
                ViewBindings.findChildViewById(root, R.id.bottomBar)!!,
                ViewBindings.findChildViewById(root, R.id.closeButton)!!,
                ViewBindings.findChildViewById(root, R.id.orientationButton)!!,
                ViewBindings.findChildViewById(root, R.id.deleteButton)!!,
                ViewBindings.findChildViewById(root, R.id.caiButton)!!)
        }
    }
}
