/*
 * A plain stand-in for Google Play services' fused location API (com.google.android.gms.location), which needs
 * the device's host app (absent here). It answers from Android's LocationManager (which Robolectric drives).
 * Only the members the code calls.
 */
package com.google.android.gms.location;

import android.location.Location;
import java.util.List;

public final class LocationResult {

    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public List<Location> getLocations() {
        return locations;
    }
}
