// Stand-in for Google Play services Maps (VisibleRegion): the device's Play services host app is absent
// here; the bounds of what the plain map view shows for the current camera.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
