/*
 * Builds a grid index over every segment of every route direction in RoutesManager and answers
 * which segments fall in the cells around a point. init creates the PlaneIndex over the manager's
 * bounding box and then fills it. It must run before getPoint, and before any direct call to
 * construct, since planeIndex is null until then.
 */
package com.calridex.offline.judge.plane.index;

import cn.net.chelaile.alg.wencan.geometry.GPSPoint;

import com.calridex.offline.judge.algorithm.BusLineUnit;
import com.calridex.plane.data.RouteSegment;
import com.calridex.plane.index.Grid;
import com.calridex.plane.index.PlaneIndex;
import com.calridex.route.tool.route.Route;
import com.calridex.route.tool.route.RoutesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlaneIndexManager {

    PlaneIndex<BusLineUnit> planeIndex;
    RoutesManager routesManager;

    public PlaneIndexManager(RoutesManager routesManager){
        this.routesManager = routesManager;
    }

    public void init(){
        planeIndex = new PlaneIndex<>(routesManager.min_lon, routesManager.min_lat, routesManager.max_lon, routesManager.max_lat, BusLineUnit.class);
        construct();
    }

    /**
     * For each route, direction k and pair of consecutive points (j-1, j), builds one RouteSegment
     * numbered j. For example, a direction with 4 points yields serials 1, 2 and 3. Calling this
     * again adds every segment to the cells a second time.
     */
    public void construct() {

        RouteSegment routeSegment;

        for (Route route : routesManager.getRoutes()) {
            for (int k = 0; k < route.getDirNum(); k++) {
                ArrayList<GPSPoint> list = route.getRoutes()[k];
                for (int j = 1; j < list.size(); j++) {
                    routeSegment = new RouteSegment();
                    routeSegment.lineId = route.getLineId();
                    routeSegment.dir = k;
                    routeSegment.segmentSerial = j;

                    GPSPoint start = list.get(j - 1);
                    GPSPoint end = list.get(j);
                    // The same RouteSegment object is added to every cell the segment crosses, as
                    // returned by getSegment.
                    HashMap<Grid, BusLineUnit> busLineUnits = planeIndex.getSegment(start.lon, start.lat, end.lon, end.lat);
                    for (Map.Entry<Grid, BusLineUnit> entry : busLineUnits.entrySet()) {
                        entry.getValue().routeSegments.add(routeSegment);
                    }

                }
            }
        }
    }

    /**
     * Gathers the segments of all cells returned for the point into a new BusLineUnit, leaving the
     * index unchanged.
     */
    public BusLineUnit getPoint(double lon, double lat) {
        BusLineUnit busLineUnit = new BusLineUnit();
        for (Map.Entry<Grid, BusLineUnit> entry : planeIndex.getPoint(lon, lat).entrySet()) {
            busLineUnit.routeSegments.addAll(entry.getValue().routeSegments);
        }
        return busLineUnit;
    }

}
