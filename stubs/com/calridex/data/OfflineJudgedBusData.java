// Stand-in for the data library's OfflineJudgedBusData: a raw record with its judged status.
package com.calridex.data;

public class OfflineJudgedBusData extends RawBusData {
    public int status;
    public String lineId = "-";
    public int dir = -1;
    public double gpsMileage;
    public int nextStationNum = -1;
    public double previousDistance = -1;
    public double nextDistance = -1;
    public double speed;

    public OfflineJudgedBusData(RawBusData raw) {
        super(raw.busId, raw.gpsPoint, raw.deviceTime, raw.receiveTime, raw.deviceTimeStr);
    }

    /**
     * busId,deviceTimeStr,lon,lat,status,lineId,dir,gpsMileage,nextStationNum,speed
     */
    @Override
    public String toString() {
        return busId + "," + deviceTimeStr + "," + gpsPoint.lon + "," + gpsPoint.lat + "," + status + ","
                + lineId + "," + dir + "," + String.format("%.1f", gpsMileage) + "," + nextStationNum + ","
                + String.format("%.1f", speed);
    }
}
