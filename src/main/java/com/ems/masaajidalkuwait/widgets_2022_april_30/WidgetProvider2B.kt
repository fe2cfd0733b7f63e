/*
 * Keeps WidgetProvider2W's drawing but swaps its palette: highlighted-row text uses #155793, all
 * other text is white, and it supplies its own layout and highlight background.
 */
package com.ems.masaajidalkuwait.widgets_2022_april_30

import android.graphics.Color
import com.ems.masaajidalkuwait.R

class WidgetProvider2B : WidgetProvider2W() {

    override fun getWhiteColor(): Int = Color.parseColor("#155793")
    override fun getLayoutId(): Int = R.layout.appwidget_provider_layout_2_b
    override fun getBackgroundId(): Int = R.drawable.widget_blue_2_white20
    override fun getBlueColor(): Int = Color.WHITE
    override fun getBlackColor(): Int = Color.WHITE




}
