// Stand-in for TakuSemba Spotlight (not served here; Effect): what is drawn around a target's hole.
package com.takusemba.spotlight.effet

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF

/**
 * The library's Effect also declares duration, interpolator and repeatMode.
 */
interface Effect {
    /** Draws the effect at [point] for [phase] (0..1, repeating). */
    fun draw(canvas: Canvas, point: PointF, phase: Float, paint: Paint)
}
