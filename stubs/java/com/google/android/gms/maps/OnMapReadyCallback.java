// Stand-in for Google Play services Maps (OnMapReadyCallback): the device's Play services host app is
// absent here; SupportMapFragment.getMapAsync calls it back with the plain GoogleMap.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
