/*
 * Great-circle distance between two LatLng points. Degrees become radians, GeoMath's haversine
 * formula gives the central angle, and that angle times 6371009 gives meters.
 */
package app.geo;

import com.google.android.gms.maps.model.LatLng;

public class GeoDistance {
    static double angleRadians(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lon1 = Math.toRadians(from.longitude);
        double lat2 = Math.toRadians(to.latitude);
        double lon2 = Math.toRadians(to.longitude);
        return haversineRadians(lat1, lon1, lat2, lon2);
    }

    // mean Earth radius in meters
    public static double distanceMeters(LatLng from, LatLng to) {
        // For example, an angle of 0.001 rad gives about 6371 m.
        return angleRadians(from, to) * 6371009d;
    }

    // Haversine distance
    private static double haversineRadians(double lat1, double lon1, double lat2, double lon2) {
        return GeoMath.centralAngle(GeoMath.haversineSum(lat1, lat2, lon1 - lon2));
    }
}
