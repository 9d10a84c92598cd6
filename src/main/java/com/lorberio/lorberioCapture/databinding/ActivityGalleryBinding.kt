package com.lorberio.lorberioCapture.databinding

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import android.widget.FrameLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * The views of layout activity_gallery, bound by GalleryActivity.
 */
class ActivityGalleryBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val bottomNavigation: BottomNavigationView,
    @JvmField val cameraFab: FloatingActionButton,
    @JvmField val fragmentContainer: FrameLayout,
    @JvmField val toolbar: Toolbar,
    @JvmField val toolbarWrapper: AppBarLayout
)
