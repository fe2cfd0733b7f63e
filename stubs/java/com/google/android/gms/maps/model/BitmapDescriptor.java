// Stand-in for Google Play services Maps (BitmapDescriptor): the device's Play services host app is
// absent here; a marker image, kept either as a bitmap or as a drawable resource id, that the plain
// map view draws.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The image as a drawable, or null when the resource cannot be loaded (for the plain map view). */
    public Drawable toDrawable(Context context) {
        if (bitmap != null) return new BitmapDrawable(context.getResources(), bitmap);
        try {
            return context.getDrawable(resourceId);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
