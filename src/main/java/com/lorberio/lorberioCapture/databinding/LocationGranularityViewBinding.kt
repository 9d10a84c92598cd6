/*
 * Binds view_location_granularity. bind takes the inflated root, which must be a ConstraintLayout,
 * and finds the heading, the body and the three precision choices by id.
 */
package com.lorberio.lorberioCapture.databinding

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.lorberio.lorberioCapture.R

/**
 * The views of layout view_location_granularity, bound by LocationGranularityView.
 */
class LocationGranularityViewBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val locationBody: TextView,
    @JvmField val locationHeading: TextView,
    @JvmField val locationMaxPrecision: AppCompatCheckedTextView,
    @JvmField val locationMidPrecision: AppCompatCheckedTextView,
    @JvmField val locationMinPrecision: AppCompatCheckedTextView
) {
    companion object {
        /**
         * The cast throws ClassCastException for another root type, and each !! throws
         * NullPointerException for a missing child. A bind that returns therefore has every field
         * non-null.
         */
        @JvmStatic
        fun bind(view: View) = LocationGranularityViewBinding(view as ConstraintLayout,
            ViewBindings.findChildViewById(view, R.id.locationBody)!!,
            ViewBindings.findChildViewById(view, R.id.locationHeading)!!,
            ViewBindings.findChildViewById(view, R.id.locationMaxPrecision)!!,
            ViewBindings.findChildViewById(view, R.id.locationMidPrecision)!!,
            ViewBindings.findChildViewById(view, R.id.locationMinPrecision)!!)
    }
}
