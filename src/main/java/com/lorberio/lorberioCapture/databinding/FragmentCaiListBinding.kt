package com.lorberio.lorberioCapture.databinding

import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * The views of layout fragment_cai_list, bound by CaiListFragment.
 */
class FragmentCaiListBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val emptyGraphic: ImageView,
    @JvmField val emptyPlaceholder: LinearLayout,
    @JvmField val recyclerView: RecyclerView
)
