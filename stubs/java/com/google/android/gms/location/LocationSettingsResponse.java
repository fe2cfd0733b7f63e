// Stand-in for Google Play services location settings (LocationSettingsResponse): the device's Play
// services host app is absent here; the success answer of SettingsClient.checkLocationSettings.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
