// Stand-in for the geometry library's GPSPoint: a longitude and latitude in degrees.
package cn.net.chelaile.alg.wencan.geometry;

public class GPSPoint {
    private static final double EARTH_RADIUS = 6371008.8;

    public double lon;
    public double lat;

    public GPSPoint(double lon, double lat) {
        this.lon = lon;
        this.lat = lat;
    }

    /**
     * Great-circle (haversine) distance in metres.
     */
    public double GPSDistance(GPSPoint other) {
        double dLat = Math.toRadians(other.lat - lat);
        double dLon = Math.toRadians(other.lon - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(other.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
