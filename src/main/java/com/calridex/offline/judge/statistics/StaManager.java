/*
 * Gathers per-bus and whole-run statistics on offline judging results. The constructor installs
 * the status code lists statically in DataStatus: invalid -2,-3; judged 1,2; none ignored;
 * reported 1,2,3,0,-2,-3. staABus counts each bus and its raw points. For buses with judged
 * points, it writes a CSV record to the bus record logger and adds their statuses to the run-wide
 * logStatus. staLog writes the run totals to the log record logger.
 */
package com.calridex.offline.judge.statistics;

import cn.net.chelaile.alg.wencan.geometry.GPSPoint;

import com.calridex.data.OfflineJudgedBusData;
import com.calridex.data.RawBusData;
import com.calridex.offline.judge.algorithm.DirResult;
import com.calridex.offline.judge.log.MyLogManager;
import com.calridex.offline.judge.util.constans.GsonUtil;
import com.calridex.route.tool.route.Route;

import java.util.ArrayList;
import java.util.Arrays;

public class StaManager {

    private DataStatus logStatus;
    /**
     * Replaced by a fresh instance for each bus that has judged points.
     */
    private DataStatus busStatus;

    private int rideNum;
    /**
     * Index 0 counts every bus seen and index 1 only buses with at least one judged point; nGps
     * holds the raw point counts for the same two groups.
     */
    private int[] nBus = {0, 0};
    private long[] nGps = {0, 0};
    private String separator = ",";


    public StaManager() {
        this.logStatus = new DataStatus();
        ArrayList<String> invalidStatus = new ArrayList<>(Arrays.asList("-2", "-3"));
        ArrayList<String> judgedStatus = new ArrayList<>(Arrays.asList("1" , "2"));
        ArrayList<String> ignoreStatus = new ArrayList<>();
        ArrayList<String> staStatus = new ArrayList<>(Arrays.asList("1" , "2", "3", "0", "-2", "-3"));
        DataStatus.init(invalidStatus, judgedStatus, ignoreStatus, staStatus);
    }

    /**
     * A bus with no judged points only adds to index 0 and writes no record. Index 1 of nGps adds
     * the raw point count, not the judged count.
     */
    public void staABus(ArrayList<OfflineJudgedBusData> offlineJudgedBusDatas, ArrayList<RawBusData> rawBusDatas, Route route,
                        ArrayList<DirResult> rides) {


        nBus[0]++;
        nGps[0] += rawBusDatas.size();


        if (offlineJudgedBusDatas.size() > 0) {
            nBus[1]++;
            nGps[1] += rawBusDatas.size();
            this.busStatus = new DataStatus();

            OfflineJudgedBusData first = offlineJudgedBusDatas.get(0);
            addStatus(first.status + "");

            String busId = first.busId;
            // Bus id comes from the first judged point; a null route is written as "-".
            String lineId = route != null ? route.getLineId() : "-";

            for (int j = 1; j < offlineJudgedBusDatas.size(); j++) {
                OfflineJudgedBusData temp = offlineJudgedBusDatas.get(j);
                addStatus(temp.status + "");
            }
            rideNum = 0;
            // Counts rides that are both integral and valid. A field is used because a lambda
            // cannot modify a local variable.
            rides.stream().filter(aDir -> aDir.isIntegrity() && aDir.isValid())
                    .forEach(aDir -> rideNum++);
            StringBuilder builder = new StringBuilder();
            // The record is "busId,lineId,<statusDes>judgedCount,rideNum". No separator goes
            // before the size because statusDes ends with one.
            builder.append(busId)
                    .append(separator).append(lineId)
                    .append(separator).append(busStatus.statusDes())
                    .append(offlineJudgedBusDatas.size())
                    .append(separator).append(rideNum);

            MyLogManager.getBusRecordLogger().trace(builder.toString());
        }
    }


    public void staLog() {
        // calPer runs first so the serialized totalStatus and statusMap are current. The second
        // record has two lines, buses and points, each giving all, judged and ratio.
        logStatus.calPer();
        MyLogManager.getLogRecordLogger().trace(GsonUtil.gsonStr(logStatus).orElse("error gsonToStr logStatus"));
        StringBuilder builder = new StringBuilder();
        builder.append(nBus[0]).append(separator).append(nBus[1]).append(separator).append(format4(nBus[1], nBus[0])).append("\n")
                .append(nGps[0]).append(separator).append(nGps[1]).append(separator).append(format4(nGps[1], nGps[0]));
        MyLogManager.getLogRecordLogger().trace(builder.toString());
    }


    /**
     * Each status is counted both for the current bus and for the whole run.
     */
    private void addStatus(String status) {
        busStatus.add(status);
        logStatus.add(status);
    }


    /**
     * When b is 0, a is also 0 for the counters used here, so the result is "NaN".
     */
    private static String format4(double a, double b) {
        return String.format("%.4f", a / b);
    }

    /**
     * Compares both coordinates by exact double equality; the non-short-circuit & evaluates both
     * comparisons.
     */
    private boolean equalLocation(GPSPoint a, GPSPoint b) {
        return (a.lat == b.lat) & (a.lon == b.lon);
    }

}
