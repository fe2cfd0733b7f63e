/*
 * A plain stand-in for Google Play services' fused location API (com.google.android.gms.location), which needs
 * the device's host app (absent here). It answers from Android's LocationManager (which Robolectric drives).
 * Only the members the code calls.
 */
package com.google.android.gms.location;

public final class LocationAvailability {

    LocationAvailability() {
    }
}
