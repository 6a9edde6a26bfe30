// Stand-in for the route library's MileageTool: projects a point onto a direction's polyline.
package com.calridex.route.tool.route;

import cn.net.chelaile.alg.wencan.geometry.GPSPoint;

import java.util.ArrayList;

public class MileageTool {
    private static final double METRES_PER_DEGREE = 111320;

    /**
     * The nearest projection of the point onto a segment of the polyline, measured in a local
     * plane around each segment; its mileage is the length of the polyline up to it.
     */
    public static MileageData nearestToRoute(Route route, int dir, GPSPoint point) {
        ArrayList<GPSPoint> line = route.getRoutes()[dir];
        double best = Double.MAX_VALUE;
        double bestMileage = 0;
        double mileage = 0;
        for (int j = 1; j < line.size(); j++) {
            GPSPoint a = line.get(j - 1);
            GPSPoint b = line.get(j);
            double kx = METRES_PER_DEGREE * Math.cos(Math.toRadians(a.lat));
            double bx = (b.lon - a.lon) * kx, by = (b.lat - a.lat) * METRES_PER_DEGREE;
            double px = (point.lon - a.lon) * kx, py = (point.lat - a.lat) * METRES_PER_DEGREE;
            double square = bx * bx + by * by;
            double t = square == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / square));
            double dx = px - t * bx, dy = py - t * by;
            double distance = dx * dx + dy * dy;
            double length = a.GPSDistance(b);
            if (distance < best) {
                best = distance;
                bestMileage = mileage + t * length;
            }
            mileage += length;
        }
        return new MileageData(bestMileage);
    }
}
