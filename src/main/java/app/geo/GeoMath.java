/*
 * Haversine helpers on radians: haversine(d) is sin squared of d/2, haversineSum builds the
 * formula's h, and centralAngle turns h into 2·asin(√h).
 */
package app.geo;

class GeoMath {
    static double centralAngle(double h) {
        return 2d * Math.asin(Math.sqrt(h));
    }

    static double haversine(double d) {
        double s = Math.sin(d * 0.5d);
        return s * s;
    }

    static double haversineSum(double lat1, double lat2, double deltaLon) {
        return haversine(lat1 - lat2) + haversine(deltaLon) * Math.cos(lat1) * Math.cos(lat2);
    }
}
