/*
 * Builds full-screen tutorial overlays: a bitmap the size of the display is filled with
 * transparentBlack, a hole is cleared through it, and two colored rings are stroked around the
 * hole. createBackground cuts a pill near the top-right corner, while createCutoutBackground cuts
 * a circle over one bottom-bar button.
 */
package app.onboarding

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import androidx.core.content.ContextCompat
import com.lorberio.lorberioCapture.R

object HighlightBackground {
  fun createBackground(context: Context): Bitmap {
    val metrics = context.getResources().getDisplayMetrics()
    val scale = metrics.density

    val screenWidth = metrics.widthPixels
    val screenHeight = metrics.heightPixels

    val transparentLayer = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(transparentLayer)

    val rectanglePaint = Paint()
    rectanglePaint.color = ContextCompat.getColor(
      context,
      R.color.transparentBlack,
    )
    rectanglePaint.setStyle(Paint.Style.FILL)
    canvas.drawPaint(rectanglePaint)

    rectanglePaint.setAlpha(0)
    rectanglePaint.isAntiAlias = true
    rectanglePaint.color = Color.TRANSPARENT
    // CLEAR makes the drawn shape fully transparent, punching the hole through the dim fill
    // instead of painting over it.
    rectanglePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

    // A 214dp by 42dp pill, 13dp from the right edge and 14dp from the top; the 21dp corner radius
    // is half the height, so the ends are round.
    val cutoutRect = RectF(
      screenWidth - (227 * scale),
      (14 * scale),
      screenWidth - (13 * scale),
      (14 + 42) * scale,
    )
    canvas.drawRoundRect(cutoutRect, (21 * scale), (21 * scale), rectanglePaint)

    // Grown by 6dp, the 4dp stroke centered on this outline covers 4 to 8dp outside the hole.
    cutoutRect.inset(-6 * scale, -6 * scale)
    rectanglePaint.setAlpha(1)
    rectanglePaint.isDither = true
    rectanglePaint.strokeWidth = 4 * scale
    rectanglePaint.color = ContextCompat.getColor(
      context,
      R.color.colorPrimaryDark,
    )
    rectanglePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
    rectanglePaint.setStyle(Paint.Style.STROKE)

    canvas.drawRoundRect(
      cutoutRect, cutoutRect.height() / 2, cutoutRect.height() / 2,
      rectanglePaint,
    )

    // Shrunk by 4dp, the second stroke covers 0 to 4dp outside the hole, meeting both the hole
    // edge and the first ring.
    cutoutRect.inset(4 * scale, 4 * scale)

    rectanglePaint.color = ContextCompat.getColor(context, R.color.colorAccent)
    canvas.drawRoundRect(
      cutoutRect, cutoutRect.height() / 2, cutoutRect.height() / 2,
      rectanglePaint,
    )


    return transparentLayer
  }

  /**
   * Like createBackground, but the hole and its two rings sit around bottom-bar button [index] (from
   * 0) of [maxButtons] equal-width buttons in the viewer's 48dp bottom bar.
   */
  fun createCutoutBackground(context: Context, index: Int, maxButtons: Int): Bitmap {
    val metrics = context.resources.displayMetrics
    val scale = metrics.density
    val layer = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(layer)
    val paint = Paint()
    paint.color = ContextCompat.getColor(context, R.color.transparentBlack)
    canvas.drawPaint(paint)

    // Centre of slot index among equal slots: on a 1080px screen, index 2 of 3 gives 1080 × 2.5 /
    // 3 = 900px; cy is the middle of the 48dp bar.
    val cx = metrics.widthPixels * (index + 0.5f) / maxButtons
    val cy = metrics.heightPixels - 24 * scale
    paint.isAntiAlias = true
    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    canvas.drawCircle(cx, cy, 24 * scale, paint)

    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
    paint.style = Paint.Style.STROKE
    paint.strokeWidth = 4 * scale
    paint.color = ContextCompat.getColor(context, R.color.colorPrimaryDark)
    // With a 4dp stroke the 30dp ring spans 28 to 32dp and the 26dp ring 24 to 28dp, so they stack
    // flush around the 24dp hole.
    canvas.drawCircle(cx, cy, 30 * scale, paint)
    paint.color = ContextCompat.getColor(context, R.color.colorAccent)
    canvas.drawCircle(cx, cy, 26 * scale, paint)
    return layer
  }
}
