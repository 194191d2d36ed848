/* Stand-in for the Tencent location SDK's TencentLocationUtils (see TencentLocationManager): distances. */
package com.tencent.map.geolocation;

public final class TencentLocationUtils {

    private static final double EARTH_RADIUS = 6378137.0;

    private TencentLocationUtils() {
    }

    /** The great-circle distance in metres between two points given in degrees (haversine). */
    public static double distanceBetween(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }
}
