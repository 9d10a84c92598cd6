/*
 * Draws into a transparent bitmap of the given size: first the strip, then the logo at its left
 * end, then the text right-aligned. All three are sized from the strip height.
 */
package watermark

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import com.lorberio.lorberioCapture.R
import kotlin.math.roundToInt

/**
 * The watermark strip of a snapshot video: the same dark strip, logo and "Verify at" text the
 * image share draws (SnapshotFragment.showImageShareDialog), on a transparent bitmap whose bottom
 * 5% hold them.
 */
object WatermarkGenerator {
    private const val HEIGHT_RATIO = 0.05f
    private const val PADDING_RATIO = 0.17f
    private const val MAX_PADDING = 0.22f
    private const val LOGO_ASPECT = 0.9070702f

    @JvmStatic
    @JvmOverloads
    fun createBitmap(context: Context, url: String, width: Int, height: Int, typeface: Typeface? = null): Bitmap {
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        // Example for 1080 by 1920: the strip is 96 px tall from y 1824, the padding is 16.32 px,
        // the logo is about 57.5 by 63.4 px and the first text size is 63.
        val strip = RectF(0f, height - height * HEIGHT_RATIO, width.toFloat(), height.toFloat())
        canvas.drawRect(strip, Paint().apply { color = Color.BLACK; alpha = 112; isDither = true })

        val padding = strip.height() * PADDING_RATIO
        val logoTop = strip.top + padding
        val logoBottom = strip.bottom - padding
        val logo = RectF(strip.left + padding, logoTop, strip.left + padding + (logoBottom - logoTop) * LOGO_ASPECT, logoBottom)
        // The size is rounded and kept at least 1 px, because a bitmap cannot be 0 px wide or
        // tall.
        val logoBitmap = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_lorberio_overlay, null)!!
            .toBitmap(logo.width().roundToInt().coerceAtLeast(1), logo.height().roundToInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        canvas.drawBitmap(logoBitmap, null, logo, Paint().apply { isAntiAlias = true; isFilterBitmap = true })
        logoBitmap.recycle()

        val text = "Verify at $url"
        var textSize = (strip.height() - padding * 2).toInt()
        val paint = Paint().apply {
            color = Color.WHITE
            isAntiAlias = true
            this.textSize = textSize.toFloat()
            this.typeface = typeface ?: Typeface.MONOSPACE
            isFakeBoldText = true
        }
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        // Width left for the text after the logo, two paddings and a reserve of 22% of the strip
        // width; about 736 px in the example.
        val maxWidth = strip.width() - logo.right - padding * 2 - strip.width() * MAX_PADDING
        // Shrinks the text size one step at a time until the text fits, stopping at size 1 even if
        // it still does not fit.
        while (bounds.width() > maxWidth && textSize > 1) {
            textSize--
            paint.textSize = textSize.toFloat()
            paint.getTextBounds(text, 0, text.length, bounds)
        }
        val left = strip.right - paint.measureText(text) - padding
        // Centres the text bounds in the padded band, then subtracts the ascent, which is
        // negative, to move from the top of the text down to its baseline.
        val top = strip.top + padding + (strip.height() - padding * 2 - bounds.height()) / 2 - paint.fontMetrics.ascent
        canvas.drawText(text, left, top, paint)
        return result
    }
}
