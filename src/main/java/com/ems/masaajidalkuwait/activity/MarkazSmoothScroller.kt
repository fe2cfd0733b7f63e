/*
 * Smooth scroller that stops with the target row aligned to the top of the list.
 */
package com.ems.masaajidalkuwait.activity

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

class MarkazSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_START
    }
}
