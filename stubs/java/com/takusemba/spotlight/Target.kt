// Stand-in for TakuSemba Spotlight (not served here; Target): one step of the walk-through: where the
// hole is (screen coordinates), its shape, the effect around it, the overlay view shown over the dim
// background, and its listener.
package com.takusemba.spotlight

import android.graphics.PointF
import android.view.View
import com.takusemba.spotlight.effet.Effect
import com.takusemba.spotlight.shape.Circle
import com.takusemba.spotlight.shape.Shape

class Target private constructor(
    val anchor: PointF,
    internal val shape: Shape,
    internal val effect: Effect?,
    internal val overlay: View?,
    internal val listener: OnTargetListener?
) {
    class Builder {
        private var anchor = PointF(0f, 0f)
        private var shape: Shape = Circle(100f)
        /**
         * The effect defaults to null here; the library's builder defaults to an empty effect.
         */
        private var effect: Effect? = null
        private var overlay: View? = null
        private var listener: OnTargetListener? = null

        fun setAnchor(x: Float, y: Float) = apply { anchor = PointF(x, y) }
        fun setShape(shape: Shape) = apply { this.shape = shape }
        fun setEffect(effect: Effect) = apply { this.effect = effect }
        fun setOverlay(overlay: View) = apply { this.overlay = overlay }
        fun setOnTargetListener(listener: OnTargetListener) = apply { this.listener = listener }
        fun build() = Target(anchor, shape, effect, overlay, listener)
    }
}
