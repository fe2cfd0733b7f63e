package adan.alarm

import android.location.Location

/** Location and network events for a screen that follows the user (HomeFragmentMap). */
object LocationHelper {
    /**
     * One listener receives both location fixes and both directions of network change.
     */
    interface LocationListener {
        fun onLocationChanged(location: Location)
        fun onNetworkLost()
        fun onNetworkAvailable()
    }
}
