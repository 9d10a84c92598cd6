package databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * The views of layout fragment_tutorial, bound by TutorialDialog (root and container are the same
 * ConstraintLayout).
 */
class FragmentTutorialBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val back: ImageView,
    @JvmField val confirm: View,
    @JvmField val forward: FloatingActionButton,
    @JvmField val indicator0: ImageView,
    @JvmField val indicator1: ImageView,
    @JvmField val indicator2: ImageView,
    @JvmField val indicator3: ImageView,
    @JvmField val indicators: LinearLayout,
    @JvmField val container: ConstraintLayout,
    @JvmField val viewPager: ViewPager2
)
