/*
 * Overrides WidgetProvider3W's layout, background drawable and colors: getWhiteColor returns
 * #155793, while getBlueColor and getBlackColor return white.
 */
package com.ems.masaajidalkuwait.widgets_2022_april_30

import android.graphics.Color
import com.ems.masaajidalkuwait.R

class WidgetProvider3B : WidgetProvider3W() {

    override fun getWhiteColor(): Int = Color.parseColor("#155793")
    override fun getLayoutId(): Int = R.layout.appwidget_provider_layout_3_b
    override fun getBackgroundDrawable(): Int = R.drawable.widget_blue_3_white20
    override fun getBlueColor(): Int = Color.WHITE
    override fun getBlackColor(): Int = Color.WHITE




}
