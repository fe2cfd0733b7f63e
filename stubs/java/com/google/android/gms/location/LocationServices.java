/*
 * A plain stand-in for Google Play services' fused location API (com.google.android.gms.location), which needs
 * the device's host app (absent here). It answers from Android's LocationManager (which Robolectric drives).
 * Only the members the code calls.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
