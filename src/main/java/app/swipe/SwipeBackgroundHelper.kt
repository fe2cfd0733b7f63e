/*
 * Paints the area behind a horizontally swiped view onto a Canvas: a filled rectangle over the
 * uncovered strip, then a white-tinted icon inside it. Callers go through paintToStart, which
 * builds a DrawCommand holding the tinted icon and a color picked by whether the offset has passed
 * a threshold. The background and icon are then drawn in that order. A negative or zero offset
 * draws at the view's right end and a positive one at its left. Nothing is kept between calls, so
 * each frame rebuilds the drawable and the Paint.
 */
package app.swipe

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.ems.masaajidalkuwait.R

import app.resources.AppLog

import kotlin.math.abs

internal class SwipeBackgroundHelper {

    companion object DrawHelper {

        /**
         * # Properties
         */

        private val TAG = "SwipeBackgroundHelper"

        /**
         * # Drawing utilities
         */

        @JvmStatic
        internal fun paintToStart(canvas: Canvas, view: View, iconRes: Int, offset: Float) {
            // Only forwards its arguments; all work happens in paintDrawCommandToStart.
            paintDrawCommandToStart(canvas, view, iconRes, offset)
        }

        /**
         * Centers the icon vertically, e.g. view height 100 and icon height 24 give 38 pixels
         * above and below.
         */
        private fun iconTopOffset(drawable: Drawable, view: View): Int {
            return (view.height - drawable.intrinsicHeight) / 2
        }

        fun paintDrawCommandToStart(canvas: Canvas, viewItem: View, iconRes: Int, offset: Float) {
            AppLog.log(tag, "paintDrawCommandToStart() $offset")
            // The command is built first so the icon's tint and the background color are settled
            // before anything is painted.
            val drawCommand = createDrawCommand(viewItem, offset, iconRes)
            paintDrawCommand(drawCommand, canvas, offset, viewItem)
        }

        private fun createDrawCommand(view: View, offset: Float, icon: Int): DrawCommand {
            AppLog.log(tag, "createDrawCommand() $offset")

            val context = view.context

            // Tint a mutable copy of the icon white so the shared drawable stays untouched
            val icon = DrawableCompat.wrap(ContextCompat.getDrawable(context, icon)!!).mutate().also {
                it.setColorFilter(
                    PorterDuffColorFilter(
                        ContextCompat.getColor(context, R.color.white),
                            PorterDuff.Mode.SRC_IN
                        )
                    )
            }

            // Picks the color resource by comparing the offset's magnitude with the view width
            // through isPastThreshold.
            val backgroundColor = pickColor(
                R.color.red,
                R.color.red,
                offset,
                view)

            return DrawCommand(
                icon = icon,
                backgroundColor = backgroundColor
            )
        }

        /**
         * Resolves the chosen resource id to an actual color int through the view's context.
         */
        private fun pickColor(pastThresholdColor: Int, belowThresholdColor: Int, offset: Float, it: View): Int {
            val isPastThreshold = isPastThreshold(offset, it.width)
            return when(isPastThreshold) {
                true -> ContextCompat.getColor(it.context, pastThresholdColor)
                false -> ContextCompat.getColor(it.context, belowThresholdColor)
            }
        }

        private fun paintDrawCommand(
            drawCommand: DrawCommand,
            c: Canvas,
            offset: Float,
            it: View
        ) {
            AppLog.log(tag, "paintDrawCommand() $offset)")
            // The background must be drawn before the icon, or the rectangle would paint over it.
            drawBackground(c, it, offset, drawCommand.backgroundColor)
            drawIcon(c, it, offset, drawCommand.icon)
        }

        private fun drawBackground(c: Canvas, it: View, offset: Float, backgroundColor: Int) {
            AppLog.log(tag, "drawBackground() $offset")
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = backgroundColor

            c.drawRect(backgroundRect(it, offset), paint)
        }

        private fun drawIcon(c: Canvas, it: View, offset: Float, icon: Drawable) {
            AppLog.log(tag, "drawIcon() $offset")

            val iconTopOffset = iconTopOffset(icon, it)

            val iconWidth = icon.intrinsicWidth

            // Gap in raw pixels between the revealed edge and the icon; it is not scaled by screen
            // density.
            val iconMargin = 20

            val iconBounds = iconBounds(it, iconWidth, iconTopOffset, iconMargin, offset)

            icon.bounds = iconBounds
            icon.draw(c)
        }

        /**
         * Direction is ignored: for width 1000 the threshold is 400, so offsets of -450 and 450
         * both count as past it.
         */
        private fun isPastThreshold(offset: Float, width: Int): Boolean {
            val threshold = width.toDouble() / 2.5
            AppLog.log("::::LLLL", "$offset $threshold")
            val absOffset = abs(offset)
            return absOffset >= threshold
        }

        /**
         * For view.right 1080 and offset -300 the rectangle spans 780 to 1080. For a positive
         * offset it runs from view.left to view.left plus the offset. A zero offset gives a
         * zero-width rectangle.
         */
        private fun backgroundRect(view: View, offset: Float): RectF {

            val left: Float
            val top: Float
            val right: Float
            val bottom: Float

            return if (offset <= 0) {
                left = (view.right + offset)
                top = view.top.toFloat()
                right = view.right.toFloat()
                bottom = view.bottom.toFloat()

                RectF(left, top, right, bottom)
            } else {
                left = view.left.toFloat()
                top = view.top.toFloat()
                right = view.left.toFloat() + offset
                bottom = view.bottom.toFloat()

                RectF(left, top, right, bottom)
            }
        }

        /**
         * For a negative offset the icon starts a margin inside the strip: right 1080, offset
         * -300, margin 20 and width 48 give 800 to 848. For a positive offset it ends a margin
         * before the revealed edge: left 0 and offset 300 give 232 to 280.
         */
        private fun iconBounds(view: View, iconWidth: Int, iconTopOffset: Int, iconMargin: Int, offset: Float): Rect {

            return if (offset <= 0f) {
                // toInt truncates toward zero, so the icon can sit up to one pixel off the
                // rectangle's fractional edge.
                val left = view.right + offset.toInt() + iconMargin
                val bottom = view.bottom - iconTopOffset
                val top = view.top + iconTopOffset
                val right = view.right + offset.toInt() + iconWidth + iconMargin

                AppLog.log(":L:L:L:L", "$left $right $top $bottom")
                Rect(left, top, right, bottom)
            } else {
                val left = (view.left + offset.toInt()) - iconWidth - iconMargin
                val top = view.top + iconTopOffset
                val bottom = view.bottom - iconTopOffset
                val right = view.left + offset.toInt() + -iconMargin

                AppLog.log(":L:L:L:L", "$left $right $top $bottom")
                Rect(left, top, right, bottom)
            }
        }

        /**
         * Supplies the log tag used by every drawing step in this helper.
         */
        val tag: String
            get() = TAG

    }

    /**
     * # Internal
     */

    private class DrawCommand(val icon: Drawable, val backgroundColor: Int)
}
