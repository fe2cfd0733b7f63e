package com.google.android.gms.maps

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.google.android.gms.maps.model.Marker

/** Taps the plain map view (the maps stand-in) where [marker] is drawn, as a finger would. */
fun tapMarker(mapView: View, marker: Marker) {
    // toScreen gives the marker's x and y in pixels, used as the touch point.
    val at = (mapView as SupportMapFragment.PlainMapView).map.toScreen(marker.position)
    val time = SystemClock.uptimeMillis()
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
        // DOWN then UP at one point and one time, so the view sees a tap, not a drag.
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at[0], at[1], 0))
}
