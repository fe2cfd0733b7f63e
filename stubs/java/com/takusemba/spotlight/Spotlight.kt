// Stand-in for TakuSemba Spotlight (not served here; Spotlight): a small working walk-through. start()
// lays a dim overlay over the activity's window, then shows each target in turn: the target's hole is cut
// out of the dim background (by its shape, or by the builder's drawer), its effect is drawn around it and
// its overlay view is shown on top. next()/previous() step between targets and finish() closes it; each
// change is animated for the builder's duration, and isRunning() tells whether one is under way.
package com.takusemba.spotlight

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.SystemClock
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

class Spotlight private constructor(
    private val activity: Activity,
    private val targets: List<Target>,
    private val duration: Long,
    private val interpolator: TimeInterpolator,
    backgroundColor: Int,
    drawer: ((Canvas, Int, Int, Paint) -> Unit)?,
    private val listener: OnSpotlightListener?
) {
    private val view = SpotlightView(activity, backgroundColor, drawer)
    private var index = -1
    private var animator: ValueAnimator? = null

    /** True while a step (opening, moving between targets, closing) is being animated. */
    fun isRunning(): Boolean = animator != null

    fun start() {
        if (view.parent != null || isRunning()) return
        (activity.window.decorView as ViewGroup).addView(
            view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        listener?.onStarted()
        animate(0f, 1f, { view.dim = it }) { show(0) }
    }

    fun next() = leaveTarget { show(index + 1) }

    fun previous() = leaveTarget { show(index - 1) }

    fun finish() = leaveTarget { close() }

    private fun show(i: Int) {
        val target = targets.getOrNull(i) ?: return close()
        index = i
        view.show(target, i)
        target.listener?.onStarted(target)
        animate(0f, 1f, { view.hole = it }) {}
    }

    private fun leaveTarget(then: () -> Unit) {
        if (view.parent == null || isRunning()) return
        val target = targets.getOrNull(index) ?: return then()
        animate(1f, 0f, { view.hole = it }) {
            target.listener?.onEnded()
            then()
        }
    }

    private fun close() {
        view.show(null, index)
        animate(1f, 0f, { view.dim = it }) {
            (view.parent as? ViewGroup)?.removeView(view)
            index = -1
            listener?.onEnded()
        }
    }

    private fun animate(from: Float, to: Float, set: (Float) -> Unit, then: () -> Unit) {
        val old = animator
        animator = null
        old?.cancel()
        val next = ValueAnimator.ofFloat(from, to)
        next.duration = duration
        next.interpolator = interpolator
        next.addUpdateListener { set(it.animatedValue as Float) }
        next.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(a: Animator) {
                if (animator !== a) return
                animator = null
                set(to)
                then()
            }
        })
        animator = next
        next.start()
    }

    class Builder(private val activity: Activity) {
        private var targets: List<Target> = emptyList()
        private var duration = 1000L
        private var interpolator: TimeInterpolator = DecelerateInterpolator(2f)
        private var backgroundColor = Color.argb(0x99, 0, 0, 0)
        private var drawer: ((Canvas, Int, Int, Paint) -> Unit)? = null
        private var listener: OnSpotlightListener? = null

        fun setTargets(targets: List<Target>) = apply { this.targets = ArrayList(targets) }
        fun setDuration(duration: Long) = apply { this.duration = duration }
        fun setBackgroundColorRes(colorRes: Int) = apply { backgroundColor = activity.getColor(colorRes) }

        /** Cuts each hole instead of the target's shape: (canvas in screen coordinates, radius now, target index, clearing paint). */
        fun drawer(drawer: (canvas: Canvas, radius: Int, index: Int, paint: Paint) -> Unit) = apply { this.drawer = drawer }
        fun setAnimation(interpolator: TimeInterpolator) = apply { this.interpolator = interpolator }
        fun setOnSpotlightListener(listener: OnSpotlightListener) = apply { this.listener = listener }
        fun build() = Spotlight(activity, targets, duration, interpolator, backgroundColor, drawer, listener)
    }
}

/** The overlay: dim background with the current target's hole and effect, its overlay view on top; it takes every touch. */
@SuppressLint("ViewConstructor")
private class SpotlightView(
    context: Context,
    private val backgroundColor: Int,
    private val drawer: ((Canvas, Int, Int, Paint) -> Unit)?
) : FrameLayout(context) {
    var dim = 0f
        set(value) {
            field = value
            invalidate()
        }
    var hole = 0f
        set(value) {
            field = value
            invalidate()
        }
    private var target: Target? = null
    private var index = 0
    private val onScreen = IntArray(2)
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
    private val effectPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        setWillNotDraw(false)
        isClickable = true
    }

    fun show(target: Target?, index: Int) {
        this.target?.overlay?.let { removeView(it) }
        this.target = target
        this.index = index
        target?.overlay?.let { overlay ->
            (overlay.parent as? ViewGroup)?.removeView(overlay)
            addView(overlay)
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        canvas.drawColor(Color.argb((Color.alpha(backgroundColor) * dim).toInt(),
            Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor)))
        val t = target
        if (t != null && hole > 0f) {
            getLocationOnScreen(onScreen)
            val point = PointF(t.anchor.x - onScreen[0], t.anchor.y - onScreen[1])
            t.effect?.let {
                it.draw(canvas, point, (SystemClock.uptimeMillis() % 1000L) / 1000f, effectPaint)
                postInvalidateOnAnimation()
            }
            if (drawer != null) {
                canvas.save()
                canvas.translate(-onScreen[0].toFloat(), -onScreen[1].toFloat())
                drawer.invoke(canvas, (t.shape.radius * hole).toInt(), index, clearPaint)
                canvas.restore()
            } else {
                t.shape.draw(canvas, point, hole, clearPaint)
            }
        }
        canvas.restoreToCount(layer)
    }
}
