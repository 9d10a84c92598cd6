/*
 * Binds fragment_snapshot, the snapshot sheet's buttons, granularity pickers, map area and status
 * texts. inflate inflates the layout detached, attaches it when asked and passes every child found
 * by id to the constructor in parameter order. The argument list must therefore track the
 * constructor's whenever a view is added or moved.
 */
package com.lorberio.lorberioCapture.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.feature.snaphot.LocationGranularityView
import com.lorberio.lorberioCapture.feature.snaphot.TimeGranularityView

/**
 * The views of layout fragment_snapshot, bound by SnapshotFragment.
 */
class FragmentSnapshotBinding(
    @JvmField val root: LinearLayout,
    @JvmField val shareQR: Button?,
    @JvmField val share: Button,
    @JvmField val shareImage: Button,
    @JvmField val update: Button,
    @JvmField val remove: Button,
    @JvmField val refresh: Button,
    @JvmField val locationGranularityView: LocationGranularityView,
    @JvmField val timeGranularityView: TimeGranularityView,
    @JvmField val mapContainer: FrameLayout,
    @JvmField val mapClickthrough: View,
    @JvmField val sharePrompt: TextView,
    @JvmField val loading: ProgressBar,
    @JvmField val locationArea: TextView,
    @JvmField val locationPrecise: TextView,
    @JvmField val errorMessage: TextView,
    @JvmField val pinView: ImageView,
    @JvmField val areaView: ImageView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentSnapshotBinding {
            // The root is cast to LinearLayout, so a layout with another root type throws
            // ClassCastException here. It is inflated detached so that the optional addView below
            // attaches it exactly once.
            val root = inflater.inflate(R.layout.fragment_snapshot, parent, false) as LinearLayout
            // attachToParent with a null parent throws NullPointerException from !!.
            if (attachToParent) parent!!.addView(root)
            // shareQR is the only lookup without !!, so a layout lacking it leaves that field
            // null. Every other missing view throws NullPointerException during inflate, which
            // leaves shareQR as the only field callers must null-check.
            return FragmentSnapshotBinding(root,
                ViewBindings.findChildViewById(root, R.id.shareQR),
                ViewBindings.findChildViewById(root, R.id.share)!!,
                ViewBindings.findChildViewById(root, R.id.shareImage)!!,
                ViewBindings.findChildViewById(root, R.id.update)!!,
                ViewBindings.findChildViewById(root, R.id.remove)!!,
                ViewBindings.findChildViewById(root, R.id.refresh)!!,
                ViewBindings.findChildViewById(root, R.id.locationGranularityView)!!,
                ViewBindings.findChildViewById(root, R.id.timeGranularityView)!!,
                ViewBindings.findChildViewById(root, R.id.mapContainer)!!,
                ViewBindings.findChildViewById(root, R.id.mapClickthrough)!!,
                ViewBindings.findChildViewById(root, R.id.sharePrompt)!!,
                ViewBindings.findChildViewById(root, R.id.loading)!!,
                ViewBindings.findChildViewById(root, R.id.locationArea)!!,
                ViewBindings.findChildViewById(root, R.id.locationPrecise)!!,
                ViewBindings.findChildViewById(root, R.id.errorMessage)!!,
                ViewBindings.findChildViewById(root, R.id.pinView)!!,
                ViewBindings.findChildViewById(root, R.id.areaView)!!)
        }
    }
}
