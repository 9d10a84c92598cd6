package com.lorberio.lorberioCapture.databinding

import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The views of layout view_time_granularity, bound by TimeGranularityView.
 */
class ViewTimeGranularityBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val timeBody: TextView,
    @JvmField val timeHeading: TextView,
    @JvmField val timeMaxPrecision: AppCompatCheckedTextView,
    @JvmField val timeMidPrecision: AppCompatCheckedTextView,
    @JvmField val timeMinPrecision: AppCompatCheckedTextView
)
