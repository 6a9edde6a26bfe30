// Stand-in for the plane library's RouteSegment: segment segmentSerial of direction dir of a line.
package com.calridex.plane.data;

public class RouteSegment {
    public String lineId;
    public int dir;
    public int segmentSerial;
}
