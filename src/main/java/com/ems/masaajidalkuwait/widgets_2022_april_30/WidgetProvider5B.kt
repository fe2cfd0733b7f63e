/*
 * Applies WidgetProvider4B's restyling on top of WidgetProvider5W, so the six-row layout gets the
 * widget_blue background, white info icon, another logo and white text.
 */
package com.ems.masaajidalkuwait.widgets_2022_april_30

import android.graphics.Color
import com.ems.masaajidalkuwait.R

class WidgetProvider5B : WidgetProvider5W(){


    private val whiteRefreshIcon = R.drawable.refresh_white

    private val whiteInfoIcon = R.drawable.i_white

    override fun getInfoIcon() = whiteInfoIcon

    override fun getBackgroundDrawable() = R.drawable.widget_blue

    override fun getLogoDrawable() = R.drawable.logo234234234

    override fun getBlueColor() = Color.WHITE

    override fun getBlackColor() = Color.WHITE

}
