/*
 * Shows a frameless tutorial dialog that can only be closed with its confirm button. onCreateView
 * inflates and binds the layout. onViewCreated then paints a screen-sized bitmap with a
 * translucent dark fill, clears a circular hole near the top edge (the left edge in landscape) and
 * rings it in two colors. That bitmap becomes the root view's background. The binding is held only
 * between onCreateView and onDestroyView.
 */
package capture.listeners

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.databinding.TutorialDialogBinding

class TutorialDialogFragment : DialogFragment() {

    /**
     * Non-null only while the view exists; cleared in onDestroyView so the fragment keeps no
     * reference to a destroyed view.
     */
    var binding: TutorialDialogBinding? = null

    companion object {
        const val INITIAL_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set here, before the dialog is created, which setStyle needs for it to take
        // effect.
        setStyle(STYLE_NO_FRAME, R.style.TutorialDialog)
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Sized to the full display in pixels so the hole's coordinates below match screen
        // positions.
        val bitmap = Bitmap.createBitmap(
            resources.displayMetrics.widthPixels,
            resources.displayMetrics.heightPixels,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)

        val colorSource = Paint()
        colorSource.color = ContextCompat.getColor(requireContext(), R.color.transparentBlack)
        colorSource.style = Paint.Style.FILL
        canvas.drawPaint(colorSource)

        val colorCutOut = Paint()
        colorCutOut.alpha = INITIAL_VALUE
        colorCutOut.isAntiAlias = true
        colorCutOut.color = Color.TRANSPARENT
        // CLEAR erases the pixels under the shape to full transparency whatever the paint's color,
        // punching the hole through the dark fill.
        colorCutOut.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        val scale = resources.displayMetrics.density
        val cx: Float
        val cy: Float
        // Example: at density 2 in portrait on a 1080-pixel-wide screen, the hole is centered at
        // (540, 36) with a radius of 60.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            cx = 18f * scale
            cy = resources.displayMetrics.heightPixels / 2f
        } else {
            cx = resources.displayMetrics.widthPixels / 2f
            cy = 18f * scale
        }
        val radius = 30f * scale

        canvas.drawCircle(cx, cy, radius, colorCutOut)
        colorCutOut.alpha = 1
        colorCutOut.isDither = true

        // The rings reuse the cut-out paint, keeping its anti-aliasing and dithering
        val strokeStyle = colorCutOut
        strokeStyle.color = ContextCompat.getColor(requireContext(), R.color.colorAccent)
        strokeStyle.style = Paint.Style.STROKE
        val strokeWidth = 4f * scale
        strokeStyle.strokeWidth = strokeWidth
        // SRC_OVER restores normal blending, so the rings are painted over the bitmap instead of
        // erasing it.
        strokeStyle.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        // The inset is 4 raw pixels, not scaled by density; at density 2 the stroke is 8 wide
        // around radius 56, spanning 52 to 60, inside the hole.
        canvas.drawCircle(cx, cy, radius - 4f, strokeStyle)

        strokeStyle.color = ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark)
        strokeStyle.strokeWidth = strokeWidth
        // At density 2 this ring spans 62 to 70 around radius 66, leaving a 2-pixel band of dark
        // overlay between the two rings.
        canvas.drawCircle(cx, cy, radius + 6f, strokeStyle)

        val background = BitmapDrawable(resources, bitmap)
        view.rootView.background = background
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_tutorial_dialog, container, false)
        binding = TutorialDialogBinding.bind(view)
        // This button is the only way out, since isCancelable is false.
        binding!!.confirm.setOnClickListener { dismiss() }
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
