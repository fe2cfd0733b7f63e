// Stand-in for TakuSemba Spotlight (not served here; RippleEffect): a ring of [color] that grows from
// [offset] to [radius] pixels around the target and fades as it grows, over and over.
package com.takusemba.spotlight.effet

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF

/**
 * The library's RippleEffect also takes duration, interpolator and repeat mode.
 */
class RippleEffect(private val offset: Float, private val radius: Float, private val color: Int) : Effect {
    override fun draw(canvas: Canvas, point: PointF, phase: Float, paint: Paint) {
        paint.color = color
        paint.alpha = ((1f - phase) * Color.alpha(color)).toInt()
        canvas.drawCircle(point.x, point.y, offset + (radius - offset) * phase, paint)
    }
}
