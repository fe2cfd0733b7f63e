// Stand-in for Google Play services Maps (Projection): the device's Play services host app is absent
// here; answers what part of the world the plain map view shows for its camera, size and padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final GoogleMap map;

    Projection(GoogleMap map) {
        this.map = map;
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(map.visibleBounds());
    }
}
