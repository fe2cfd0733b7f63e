package com.ems.masaajidalkuwait.views

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * The pager of PrayerTimeFragment2's day pages (layout fragment_prayer_time_swalah).
 */
class CustomViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs)
