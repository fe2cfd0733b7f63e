/*
 * Runs WidgetProvider4W's update on the appwidget_provider_layout_5_w layout with six masjid rows
 * instead of two. The loop there follows getIqamaMinuteIds().indices, so these six-entry arrays
 * fill rows from masjids entries 0 to 5.
 */
package com.ems.masaajidalkuwait.widgets_2022_april_30

import com.ems.masaajidalkuwait.R

open class WidgetProvider5W : WidgetProvider4W(){

    override fun getLayoutId() = R.layout.appwidget_provider_layout_5_w

    /**
     * A new array is built on every call, and all five arrays must keep the same length and row
     * order.
     */
    override fun getIqamaMinuteIds() = arrayOf(
        R.id.iqamaMinute,R.id.iqamaMinute_2,R.id.iqamaMinute_3,R.id.iqamaMinute_4,R.id.iqamaMinute_5,R.id.iqamaMinute_6
    )
    override fun getTillIqamaIds() = arrayOf(
        R.id.tillIqama, R.id.tillIqama_2, R.id.tillIqama_3, R.id.tillIqama_4, R.id.tillIqama_5, R.id.tillIqama_6
    )
    override fun getPlaceNameIds() = arrayOf(
        R.id.placeName, R.id.placeName_2,R.id.placeName_3,R.id.placeName_4,R.id.placeName_5,R.id.placeName_6
    )
    override fun getMasjidNameIds() = arrayOf(
        R.id.masjidName, R.id.masjidName_2,R.id.masjidName_3,R.id.masjidName_4,R.id.masjidName_5,R.id.masjidName_6
    )
    override fun getMasjidLLIds() = arrayOf(
        R.id.masjidLL1, R.id.masjidLL2,R.id.masjidLL3,R.id.masjidLL4,R.id.masjidLL5,R.id.masjidLL6
    )

}
