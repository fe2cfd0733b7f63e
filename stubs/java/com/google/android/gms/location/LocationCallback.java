// Stand-in for Google Play services fused location (LocationCallback): the device's Play services host
// app is absent here; FusedLocationProviderClient calls it with each fix Android's LocationManager gives.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
