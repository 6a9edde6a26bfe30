// Stand-in for the route library's Route: a line's polylines and stations, one per direction,
// with stations numbered from 1 in driving order and measured by their projection's mileage.
package com.calridex.route.tool.route;

import cn.net.chelaile.alg.wencan.geometry.GPSPoint;

import java.util.ArrayList;
import java.util.List;

public class Route {
    private final String lineId;
    private final ArrayList<GPSPoint>[] routes;
    private final ArrayList<GPSPoint>[] stations;
    private final ArrayList<Double>[] stationMileage;
    private final int[] stationNum;
    private final double[] sumStationsMileage;
    private final double[] sumRouteMileage;

    @SuppressWarnings("unchecked")
    Route(String lineId, List<List<double[]>> routePoints, List<List<double[]>> stationPoints) {
        this.lineId = lineId;
        int dirNum = routePoints.size();
        routes = new ArrayList[dirNum];
        stations = new ArrayList[dirNum];
        stationMileage = new ArrayList[dirNum];
        stationNum = new int[dirNum];
        sumStationsMileage = new double[dirNum];
        sumRouteMileage = new double[dirNum];
        for (int dir = 0; dir < dirNum; dir++) {
            routes[dir] = toPoints(routePoints.get(dir));
            stations[dir] = toPoints(stationPoints.get(dir));
            for (int j = 1; j < routes[dir].size(); j++) {
                sumRouteMileage[dir] += routes[dir].get(j - 1).GPSDistance(routes[dir].get(j));
            }
            stationMileage[dir] = new ArrayList<>();
            for (GPSPoint station : stations[dir]) {
                stationMileage[dir].add(MileageTool.nearestToRoute(this, dir, station).getMileage());
            }
            stationNum[dir] = stations[dir].size();
            sumStationsMileage[dir] = stationMileage[dir].get(stationNum[dir] - 1);
        }
    }

    private static ArrayList<GPSPoint> toPoints(List<double[]> lonLats) {
        ArrayList<GPSPoint> points = new ArrayList<>();
        for (double[] lonLat : lonLats) {
            points.add(new GPSPoint(lonLat[0], lonLat[1]));
        }
        return points;
    }

    public String getLineId() {
        return lineId;
    }

    public int getDirNum() {
        return routes.length;
    }

    public ArrayList<GPSPoint>[] getRoutes() {
        return routes;
    }

    public ArrayList<GPSPoint>[] getStations() {
        return stations;
    }

    public int[] getStationNum() {
        return stationNum;
    }

    public ArrayList<Double>[] getStationMileage() {
        return stationMileage;
    }

    public double[] getSumStationsMileage() {
        return sumStationsMileage;
    }

    public double[] getSumRouteMileage() {
        return sumRouteMileage;
    }

    /**
     * The number (from 1) of the first station beyond the mileage, -1 past the last.
     */
    public int getNextStationNum(int dir, double mileage) {
        for (int j = 0; j < stationNum[dir]; j++) {
            if (stationMileage[dir].get(j) > mileage) {
                return j + 1;
            }
        }
        return -1;
    }

    /**
     * Metres from station next - 1, -1 where it does not exist.
     */
    public double previousDistance(int dir, int next, double mileage) {
        int previous = next == -1 ? -1 : next - 1;
        return previous >= 1 ? mileage - stationMileage[dir].get(previous - 1) : -1;
    }

    /**
     * Metres to station next, -1 where it does not exist.
     */
    public double nextDistance(int dir, int next, double mileage) {
        return next >= 1 ? stationMileage[dir].get(next - 1) - mileage : -1;
    }
}
