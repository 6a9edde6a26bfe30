// Stand-in for the data library's RawBusData: one raw GPS record of a bus.
package com.calridex.data;

import cn.net.chelaile.alg.wencan.geometry.GPSPoint;

public class RawBusData {
    public String busId;
    public GPSPoint gpsPoint;
    /** Times in milliseconds. */
    public long deviceTime;
    public long receiveTime;
    /** The device time as written in the input. */
    public String deviceTimeStr;

    public RawBusData(String busId, GPSPoint gpsPoint, long deviceTime, long receiveTime, String deviceTimeStr) {
        this.busId = busId;
        this.gpsPoint = gpsPoint;
        this.deviceTime = deviceTime;
        this.receiveTime = receiveTime;
        this.deviceTimeStr = deviceTimeStr;
    }
}
