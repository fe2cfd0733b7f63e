// Stand-in for TakuSemba Spotlight (not served here; Shape): how a target's hole is cut.
package com.takusemba.spotlight.shape

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF

interface Shape {
    /** Draws the hole at [point], grown to [fraction] (0..1) of its size, with the clearing [paint]. */
    fun draw(canvas: Canvas, point: PointF, fraction: Float, paint: Paint)

    /** The full radius in pixels. */
    val radius: Float
}
