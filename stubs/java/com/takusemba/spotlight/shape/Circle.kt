// Stand-in for TakuSemba Spotlight (not served here; Circle): a round hole of the given radius in pixels.
package com.takusemba.spotlight.shape

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF

/**
 * The library's Circle also takes a duration and an interpolator.
 */
class Circle(override val radius: Float) : Shape {
    override fun draw(canvas: Canvas, point: PointF, fraction: Float, paint: Paint) {
        canvas.drawCircle(point.x, point.y, radius * fraction, paint)
    }
}
