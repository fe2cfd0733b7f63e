// Stand-in for Google Play services Maps (BitmapDescriptorFactory): the device's Play services host app
// is absent here; makes the marker images the app passes to MarkerOptions.icon and Marker.setIcon.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }
}
