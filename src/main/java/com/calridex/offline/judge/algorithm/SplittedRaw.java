/*
 * Carries one line id together with raw bus records and bus line units. passCheck accepts it only
 * when lineId is set and both lists have the same non-zero length. The getters return the stored
 * list references themselves.
 */
package com.calridex.offline.judge.algorithm;

import com.calridex.data.RawBusData;

import java.util.List;

public class SplittedRaw {
    private String lineId;
    private List<RawBusData> rawBusDatas;

    private List<BusLineUnit> busLineUnits;

    public SplittedRaw(String lineId, List<RawBusData> rawBusDatas, List<BusLineUnit> busLineUnits) {
        this.lineId = lineId;
        this.rawBusDatas = rawBusDatas;
        this.busLineUnits = busLineUnits;
    }

    public String getLineId() {
        return lineId;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    public List<RawBusData> getRawBusDatas() {
        return rawBusDatas;
    }

    public void setRawBusDatas(List<RawBusData> rawBusDatas) {
        this.rawBusDatas = rawBusDatas;
    }

    public List<BusLineUnit> getBusLineUnits() {
        return busLineUnits;
    }

    public void setBusLineUnits(List<BusLineUnit> busLineUnits) {
        this.busLineUnits = busLineUnits;
    }

    /**
     * Example: three records with three units pass; three records with two units fail, and so do
     * zero with zero.
     */
    public boolean passCheck() {
        return rawBusDatas.size() == busLineUnits.size() &&
                rawBusDatas.size() > 0 && lineId != null;
    }
}
