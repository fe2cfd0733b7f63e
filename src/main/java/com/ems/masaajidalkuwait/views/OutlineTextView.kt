/*
 * A TextView that draws its text twice per frame: first filled in the normal text color, then
 * stroked in an outline color at a set width, which gives the glyphs an outline. Both values come
 * from styled attributes or defaults in the constructor, and the two setters can change them
 * later. The drawing flag stops the color swaps inside onDraw from queuing new redraws.
 */
package com.ems.masaajidalkuwait.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import app.resources.ResourceIds

class OutlineTextView : AppCompatTextView {


    private var outlineColor = 0
    private var strokeWidth = 0f
    private val defaultStrokeWidth = 0f
    private var drawing = false

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (attrs != null) {
            // Index 0 of the attribute list is read as the outline color, defaulting to the
            // current text color. Index 1 is read as the stroke width in pixels, defaulting to 0.
            val array = context.obtainStyledAttributes(attrs, ResourceIds.attrIdList090)
            outlineColor = array.getColor(0, currentTextColor)
            strokeWidth = array.getDimension(1, defaultStrokeWidth)
            array.recycle()
        } else {
            outlineColor = currentTextColor
            strokeWidth = defaultStrokeWidth
        }
        // Must be after the initialization of outlineColor and strokeWidth
        setStrokeWidthWithUnit(TypedValue.COMPLEX_UNIT_PX, strokeWidth)
    }

    fun setStrokeWidthWithUnit(unit: Int, width: Float) {
        // Converts width to pixels with the display metrics; for example, 2 dp on a density-3
        // screen gives 6 px. The constructor passes px, so the value is kept as is. The new width
        // applies at the next draw; this method does not request one.
        strokeWidth = TypedValue.applyDimension(unit, width, context.resources.displayMetrics)
    }

    override fun invalidate() {
        // Ignore the redraw requests caused by setTextColor inside onDraw
        if (drawing) return
        super.invalidate()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        // Set first so the invalidate calls triggered by both setTextColor calls below return
        // early instead of looping.
        drawing = true
        paint.style = Paint.Style.FILL
        super.onDraw(canvas)
        // Saved before the stroke pass so the real text color can be restored afterwards; without
        // this, the view would keep the outline color.
        val textColor = currentTextColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth
        setTextColor(outlineColor)
        super.onDraw(canvas)
        setTextColor(textColor)
        drawing = false
    }

    fun setOutlineColor(color: Int) {
        outlineColor = color
    }
}
