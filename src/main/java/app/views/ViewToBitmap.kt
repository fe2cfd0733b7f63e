/*
 * Collects a view and an optional background through chained setters. toBitmap then measures the
 * view with no size limit, lays it out at that size, and draws the background and then the view
 * onto a new ARGB_8888 bitmap.
 */
package app.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View

/**
 * Renders a detached view (e.g. an inflated map-marker layout) into a bitmap at its natural size,
 * with an optional background drawn behind it.
 */
class ViewToBitmap(private val context: Context?) {
    private var view: View? = null
    private var background: Drawable? = null

    fun setView(view: View): ViewToBitmap {
        this.view = view
        return this
    }

    fun setBackground(background: Drawable?): ViewToBitmap {
        this.background = background
        return this
    }

    fun toBitmap(): Bitmap {
        // Without a view, the result is a blank 1x1 bitmap rather than an exception.
        val v = view ?: return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        v.measure(spec, spec)
        // A zero measured size is raised to 1, because createBitmap rejects a zero width or
        // height.
        val width = v.measuredWidth.coerceAtLeast(1)
        val height = v.measuredHeight.coerceAtLeast(1)
        v.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        background?.let {
            it.setBounds(0, 0, width, height)
            it.draw(canvas)
        }
        v.draw(canvas)
        return bitmap
    }
}
