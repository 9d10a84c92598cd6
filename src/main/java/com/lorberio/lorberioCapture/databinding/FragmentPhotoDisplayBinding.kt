/*
 * Binds fragment_photo_display. inflate inflates the layout as a FrameLayout and finds the
 * SubsamplingScaleImageView by id, throwing NullPointerException from !! when the layout lacks it.
 */
package com.lorberio.lorberioCapture.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBindings
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.lorberio.lorberioCapture.R

/**
 * The views of layout fragment_photo_display, bound by app.media.display.PhotoDisplayFragment.
 */
class FragmentPhotoDisplayBinding(
    @JvmField val root: FrameLayout,
    @JvmField val image: SubsamplingScaleImageView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentPhotoDisplayBinding {
            // Unlike the other bindings here, attachment is passed straight to the inflater rather
            // than done with addView.
            val root = inflater.inflate(R.layout.fragment_photo_display, parent, attachToParent) as FrameLayout
            return FragmentPhotoDisplayBinding(root, ViewBindings.findChildViewById(root, R.id.image)!!)
        }
    }
}
