package com.ems.masaajidalkuwait.widgets_2022_april_30

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat

/**
 * The widgets' location source: WidgetApiCallWorker asks it for the device location, and the
 * nearest masjids are then loaded for it. isEnabled is cleared while no widget is placed.
 */
object LocService {
    /**
     * Starts true, so refreshes run even before any onEnabled in this process.
     * BaseWidgetProvider.onEnabled sets it.
     */
    var isEnabled: Boolean = true

    /**
     * Runs on the worker's thread: takes the newest last-known location of the device's providers
     * (null without location permission, in which case loadMasjids uses the last saved
     * coordinates) and loads the masjids near it. [requestCode] is passed as -1 by every caller.
     * Does nothing while no widget is placed.
     */
    fun refreshLocation(context: Context, requestCode: Int) {
        if (!isEnabled) return
        WidgetHelper.loadMasjids(lastKnownLocation(context))
    }

    private fun lastKnownLocation(context: Context): Location? {
        // Either the fine or the coarse permission allows getLastKnownLocation.
        val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
        if (!granted) return null
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only enabled providers are asked and the newest fix by time wins. The result is null
        // when none has a fix.
        return manager.getProviders(true)
            .mapNotNull { provider ->
                try {
                    manager.getLastKnownLocation(provider)
                } catch (e: SecurityException) {
                    null
                }
            }
            .maxByOrNull { it.time }
    }
}
