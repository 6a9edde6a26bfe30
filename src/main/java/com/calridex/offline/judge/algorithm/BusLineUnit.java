/*
 * Collects route segments and answers lookups over them by line id, direction and segment serial.
 * Each query is a linear scan of routeSegments, with Integer.MAX_VALUE as the result when nothing
 * matches.
 */
package com.calridex.offline.judge.algorithm;

import com.calridex.plane.data.RouteSegment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class BusLineUnit {
    public List<RouteSegment> routeSegments = new ArrayList<>();

    public boolean contains(String lineId) {
        for (RouteSegment routeSegment : routeSegments) {
            if (routeSegment.lineId.equals(lineId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Smallest segment serial for this line and direction, or Integer.MAX_VALUE when none match.
     */
    public int minSerialIndex(String lineId, int dir) {
        int serial = Integer.MAX_VALUE;
        for (RouteSegment routeSegment : routeSegments) {
            if (routeSegment.lineId.equals(lineId) && routeSegment.dir == dir) {
                serial = routeSegment.segmentSerial < serial ? routeSegment.segmentSerial : serial;
            }
        }
        return serial;
    }

    /**
     * the segment serial is min and not less than arg: serial.
     *
     * @param serial lower bound
     */
    public int minAfterSerial(String lineId, int dir, int serial) {
        // Falls back in steps. It returns the smallest serial at or above the bound on this
        // direction; failing that, the largest serial on this direction; failing that, -1 if the
        // line only appears on another direction; otherwise Integer.MAX_VALUE. With serials {3, 7}
        // on direction 0, bound 5 gives 7, bound 9 gives 7 from allSerial.last(), and asking for
        // direction 1 gives -1.
        boolean hasOnThis = false, hasOnAnother = false;
        int minIndexAfter = Integer.MAX_VALUE;
        TreeSet<Integer> allSerial = new TreeSet<>();
        for (RouteSegment routeSegment : routeSegments) {
            if (routeSegment.lineId.equals(lineId)) {
                if (routeSegment.dir == dir) {
                    if (routeSegment.segmentSerial >= serial &&
                            routeSegment.segmentSerial < minIndexAfter) {
                        minIndexAfter = routeSegment.segmentSerial;
                    }
                    allSerial.add(routeSegment.segmentSerial);
                    hasOnThis = true;
                } else {
                    hasOnAnother = true;
                }
            }
        }

        if (minIndexAfter != Integer.MAX_VALUE) {
            return minIndexAfter;
        }

        if (hasOnThis) {
            return allSerial.last();
        }

        if (hasOnAnother) {
            return -1;
        }

        return Integer.MAX_VALUE;
    }
}
