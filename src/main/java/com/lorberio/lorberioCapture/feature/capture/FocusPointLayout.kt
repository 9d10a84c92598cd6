/*
 * A custom view that draws a white 2dp ring of radius 36dp around focusPoint; onDraw returns early
 * while the point is null.
 */
package com.lorberio.lorberioCapture.feature.capture

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.util.AttributeSet
import android.view.View

/**
 * Draws the focus ring at focusPoint (view coordinates); nothing while it is null. The ring fades
 * with the view's alpha.
 */
class FocusPointLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * This is a plain property: after setting it, call invalidate so onDraw runs with the new
     * point.
     */
    var focusPoint: Point? = null

    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        // The stroke scales with density; at density 3 it is 6 pixels wide.
        strokeWidth = 2 * resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val point = focusPoint ?: return
        // The radius is 36dp, for example 72 pixels at density 2, centred on the point.
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), 36 * resources.displayMetrics.density, ring)
    }
}
