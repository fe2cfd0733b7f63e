/*
 * Blue restyle of the canvas widget, changing nothing in the drawing flow: it overrides the
 * getters that WidgetProvider_1_W_Canvas reads while drawing, giving a blue face, white text, day
 * and ring, and a grey progress arc. drawLogo is overridden to move the logo's left edge, and it
 * uses a different logo resource with the same layout.
 */
package com.ems.masaajidalkuwait.widgets_2022_april_30

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.ems.masaajidalkuwait.R

open class WidgetProvider_1_B_Canvas : WidgetProvider_1_W_Canvas() {

    private val unsetDayColor = Color.WHITE
    private val unsetTextColor = Color.WHITE
    private val unsetArcColor = Color.WHITE
    private val greyColor = Color.parseColor("#909090")
    private val logoResId = R.drawable.logo234234234
    private val blueColor = Color.parseColor("#155793")
    private val layoutResId = R.layout.appwidget_provider_layout_0

    override fun drawLogo(canvas: Canvas, context: Context, widgetSize: Float) {
        val logoDrawable = context.resources.getDrawable(getLogoResId())
        val bounds = Rect()
        // The left edge starts at 85% instead of 82%, so the box is narrower than tall; on a 300
        // px face it spans 255 to 279 across and 246 to 279 down.
        bounds.left = (widgetSize * 0.85f).toInt()
        bounds.top = (widgetSize * 0.82f).toInt()
        bounds.right = (widgetSize * 0.93f).toInt()
        bounds.bottom = (widgetSize * 0.93f).toInt()
        logoDrawable.bounds = bounds
        logoDrawable.draw(canvas)
    }

    override fun getBackgroundColor() = blueColor
    override fun getLogoResId(): Int = logoResId
    override fun getLayoutResId(): Int = layoutResId
    override fun getArcColor() = unsetArcColor
    override fun getArcProgressColor() = greyColor
    override fun getTextColor() = unsetTextColor
    override fun getDayColor() = unsetDayColor

}
