/*
 * Collects one bus's judged points on one direction of a route and decides how much of that
 * direction they cover. Points arrive through addResult or addDirResultToThis, and each calls
 * calMileage. calMileage finds the longest increasing run, the stations covered, the
 * skipped-station gaps and the covered mileage, then calIntegrity decides whether the trip counts
 * as complete. isHeadTo and staNumComparator order such pieces relative to each other.
 * allStatusErrorInSection reads a shared OfflineJudge that is set once through setOfflineJudge.
 */
package com.calridex.offline.judge.algorithm;

import com.calridex.data.OfflineJudgedBusData;
import com.calridex.offline.judge.Configuration;
import com.calridex.route.tool.route.Route;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DirResult {
    /**
     * Shared by every instance; until setOfflineJudge is called, allStatusErrorInSection returns
     * false.
     */
    private static OfflineJudge offlineJudge = null;
    int dir;
    Route route;
    double mileage;
    /**
     * Stays -1 until calOverSpeedMileage runs, so before that calIntegrity subtracts -1 and the
     * valid mileage is one more than mileage.
     */
    public double overSpeedMileage = -1;
    Set<Integer> overSpeedPos = new LinkedHashSet<>();
    ArrayList<OfflineJudgedBusData> dirResults = new ArrayList<>();
    /**
     * Keys are compared against positions in the shared judge's aBusResultData, so they act as
     * indexes into that list.
     */
    LinkedHashMap<Integer, OfflineJudgedBusData> dirResultMap = new LinkedHashMap<>();
    private boolean integrity = false;
    boolean valid = true;
    private Boolean stopTooLong = null;
    //ArrayList中存的应该是dirResults的下标Id
    ArrayList<Integer> increased = new ArrayList<>();
    Set<Integer> coverStations = new LinkedHashSet<>();
    OfflineJudgedBusData minBusData, maxBusData;
    /**
     * Station numbers skipped between neighbouring points; this lowers the covered-station count
     * that calIntegrity requires.
     */
    int staGap = 0;


    public DirResult(Route route){
        this.route = route;
    }

    void setIntegrity(boolean integrity) {
        this.integrity = integrity;
    }

    /**
     * Reversed station order gives false. Otherwise the result is true once mileage minus
     * overspeed mileage reaches 90% of the direction's station mileage. Below that, mileage of at
     * least 80% sets the flag, and a station-count check can clear it again. If neither check
     * fires, integrity keeps its previous value.
     */
    boolean calIntegrity() {
        if (isStaReversed()) {
            integrity = false;
            return false;
        }

        //有效里程
        double validMileage = mileage - overSpeedMileage;

        if (validMileage >= route.getSumStationsMileage()[dir] * 0.9) {
            integrity = true;
            return true;
        }

        validMileage = mileage;

        if (validMileage >= route.getSumStationsMileage()[dir] * 0.8) {
            integrity = true;
        }


        //覆盖不重复站点数 ≤ 总站点数-3，不完整
        if (coverStations.size() <= route.getStations()[dir].size() - 3 - staGap) {
            integrity = false;
            //剔除站点，否则仍然完整
            //覆盖超过4/5 总站点数， 未覆盖站点对应里程小于50%,否则不完整
            if (staGap == 0 && coverStations.size() >= route.getStations()[dir].size() * 0.8 && mileage >= route.getSumStationsMileage()[dir] * 0.95) {

                ArrayList<Integer> tempStaList = new ArrayList<>(coverStations);

                // Lists station numbers 2..N, then removes the covered ones, leaving the stations
                // not reached; station 1 is left out because it has no segment before it.
                for (int j = 2; j <= route.getStations()[dir].size(); j++) {
                    tempStaList.add(j);
                }
                tempStaList.removeAll(coverStations);

                double lostMileage = 0;
                for (int lost : tempStaList) {
                    // Station numbers are 1-based, so station j's incoming segment is
                    // stationMileage[j-1] minus stationMileage[j-2].
                    lostMileage += route.getStationMileage()[dir].get(lost - 1) -
                                    route.getStationMileage()[dir].get(lost - 2);
                }

                if (lostMileage < route.getSumStationsMileage()[dir] * 0.5) {
                    integrity = true;
                }
            }

        }
        return integrity;
    }

    public static void setOfflineJudge(OfflineJudge offlineJudge) {
        DirResult.offlineJudge = offlineJudge;
    }
    /**
     * True only when both are non-null, update has a strictly longer increasing run, and its
     * stations are not reversed.
     */
    public static boolean betterDir(DirResult old, DirResult update){
        if(update == null || old == null){
            return false;
        }
        if(update.increased.size() > old.increased.size() && (!update.isStaReversed())){
            return true;
        }
        return false;

    }
    public boolean isStaReversed() {

        return isStaReversed(coverStations);

    }

    /**
     * Reversed means two decreases in a row. An equal or higher value resets the count, while
     * pairs involving -1 are skipped without resetting it. [5, 4, 3] is reversed; [5, 4, 6, 3] is
     * not.
     */
    public boolean isStaReversed(Collection<Integer> collection) {
        int reverse = 0;
        ArrayList<Integer> list = new ArrayList<>(collection);

        for (int j = 1; j < list.size(); j++) {
            if (list.get(j) != -1 && list.get(j - 1) != -1) {
                if (list.get(j) < list.get(j - 1)) {
                    if (++reverse >= 2) {
                        return true;
                    }
                } else {
                    reverse = 0;
                }
            }
        }
        return false;
    }

    public boolean isIncreasedMajor() {
        // More than half of the points lie on the increasing run.
        return increased.size() * 1.0 / dirResults.size() > 0.5;
    }

    public boolean isStopTooLong() {
        // Defaults lazily to false when never set.
        if (stopTooLong == null) {
            stopTooLong = false;
        }
        return stopTooLong;
    }

    public void setStopTooLong(boolean stopTooLong) {
        this.stopTooLong = stopTooLong;
    }

    /**
     * Both accessors need at least one result and throw otherwise.
     */
    OfflineJudgedBusData lastResult() {
        return dirResults.get(dirResults.size() - 1);
    }

    OfflineJudgedBusData firstResult() {
        return dirResults.get(0);
    }
    /**
     * Recomputes from scratch. Each entry after the first whose speed exceeds 120 records its key
     * and adds its absolute gpsMileage step from the previous entry. The first entry is never
     * checked.
     */
    public void calOverSpeedMileage(){
        overSpeedMileage = 0;
        double threshold = 120;
        ArrayList<Map.Entry<Integer, OfflineJudgedBusData>> list = new ArrayList<>(dirResultMap.entrySet());
        for(int j = 1; j < list.size(); j++){
            OfflineJudgedBusData last = list.get(j-1).getValue();
            OfflineJudgedBusData pos = list.get(j).getValue();

            if(pos.speed> threshold){
                overSpeedPos.add(list.get(j).getKey());
                overSpeedMileage+=Math.abs(pos.gpsMileage - last.gpsMileage);
            }

        }
    }

    /**
     * With no results, mileage is set to 0 and the method returns without touching the other
     * fields.
     */
    void calMileage() {

        if (dirResults.size() == 0) {
            mileage = 0;
            return;
        }
        staGap = 0;
        // Holds indexes into dirResults, which the min and max lookups below rely on.
        increased = OfflineJudge.longestIncreasingSubSequences(dirResults);
        //最长递增子序列，子序列存的是nextStationNUM此时返回的是其下标

        ArrayList<Map.Entry<Integer, OfflineJudgedBusData>> tempMapList = new ArrayList<>(dirResultMap.entrySet());
        //实时记录覆盖的站点
        if (tempMapList.size() > 0) coverStations.add(tempMapList.get(0).getValue().nextStationNum);
        for (int j = 1; j < dirResultMap.size(); j++) {
            Map.Entry<Integer, OfflineJudgedBusData> nowPos = tempMapList.get(j);
            Map.Entry<Integer, OfflineJudgedBusData> prv = tempMapList.get(j - 1);

            coverStations.add(nowPos.getValue().nextStationNum);

            // Example: previous station 3 and current station 6 give a gap of 2 skipped stations.
            int tempGap = nowPos.getValue().nextStationNum - prv.getValue().nextStationNum - 1;


            if (nowPos.getValue().nextStationNum != -1 && prv.getValue().nextStationNum != -1){
                // A gap counts when the two keys are at most 2 apart. It also counts when they are
                // farther apart and allStatusErrorInSection accepts every point between them.
                if(nowPos.getKey() <= prv.getKey() + 2 && tempGap > 0){
                    staGap += tempGap;
                }else if(nowPos.getKey() > prv.getKey() + 2 && tempGap > 0 && allStatusErrorInSection(prv.getKey() + 1, nowPos.getKey() - 1)){
                    staGap+=tempGap;
                }
            }

        }

        // Integer division: with 21 stations, a gap above 10 is discarded.
        if(staGap > route.getStationNum()[dir] / 2){
            staGap = 0;
        }



        // -1 marks a point with no next station; it is kept out of the coverage set.
        if (coverStations.contains(-1)) {

            coverStations.remove(-1);
        }


        // Fewer than three increasing points give zero mileage, with the first and last results as
        // the range ends.
        if (increased.size() < 3) {
            mileage = 0;
            minBusData = dirResults.get(0);
            maxBusData = dirResults.get(dirResults.size() - 1);
        } else {

            minBusData = dirResults.get(increased.get(0));
            maxBusData = dirResults.get(increased.get(increased.size() - 1));


            double updateMileage = maxBusData.gpsMileage - minBusData.gpsMileage;
            // Mileage only grows here, so a larger earlier value survives a shorter recomputation.
            if (updateMileage > mileage) {
                mileage = updateMileage;
            }


        }
        calIntegrity();

    }

    void addDirResultToThis(DirResult dirResult) {

        // The map drops duplicate keys but the list is appended as-is, so dirResults can hold the
        // same entry twice.
        dirResultMap.putAll(dirResult.dirResultMap);
        dirResults.addAll(dirResult.dirResults);

        calMileage();

    }

    void addResult(LinkedHashMap<Integer, OfflineJudgedBusData> dirResultMap) {
        if (dirResultMap.size() == 0) {
            return;
        }


        this.dirResultMap.putAll(dirResultMap);

        // Rebuilt from the map, so the order follows the first insertion of each key, and a
        // replaced key keeps its old place.
        dirResults = new ArrayList<>(this.dirResultMap.values());
        calMileage();

    }

    /**
     * o1 sorts first when o2's last and first station numbers both reach o1's last one; the mirror
     * case gives 1. Otherwise the larger mileage sorts later, with ties returning -1. Both results
     * lists must be non-empty.
     */
    Comparator<DirResult> staNumComparator = new Comparator<DirResult>() {
        @Override
        public int compare(DirResult o1, DirResult o2) {

            //假设o2会比o1大，从站点数量判断
            if (o2.lastResult().nextStationNum >= o1.lastResult().nextStationNum &&
                    o2.firstResult().nextStationNum >= o1.lastResult().nextStationNum) {
                return -1;
            } else if (o1.lastResult().nextStationNum >= o2.lastResult().nextStationNum &&
                    o1.firstResult().nextStationNum >= o2.lastResult().nextStationNum) {
                return 1;
            } else {
                if(o1.mileage>o2.mileage){
                    return 1;
                }
                return -1;
            }



        }
    };

    /**
     * 判断本段是否同方向紧接在oDirResult之后
     */
    boolean isHeadTo(DirResult oDirResult) {

        if (oDirResult.dir != dir) {

            return false;
        }

        boolean isHead = true;
        //不能没有计算minBusData,没有的话再来一次
        if (minBusData == null || maxBusData == null || oDirResult.minBusData == null || oDirResult.maxBusData == null) {
            calMileage();
            oDirResult.calMileage();
            return isHeadTo(oDirResult);
        } else {

            if (minBusData.nextStationNum == -1 || oDirResult.maxBusData.nextStationNum == -1) {
                return false;
            }
            // This piece's stations, appended after the other piece's, must not read as reversed.
            List<Integer> staTemp = new ArrayList<>(oDirResult.coverStations);


            staTemp.addAll(coverStations);


            if (isStaReversed(staTemp)) {
                return false;
            }

            // Example: the other piece spans stations 3 to 9, so oMiddle is 6. A start at 7
            // qualifies by the first rule, while a start at 6 qualifies only when neither piece is
            // complete.
            int oMiddle = (oDirResult.maxBusData.nextStationNum + oDirResult.minBusData.nextStationNum) / 2;

            //检查下乱序
            isHead = minBusData.nextStationNum >= oDirResult.maxBusData.nextStationNum - 2 ||    //去头
                    (!this.isIntegrity() && !oDirResult.isIntegrity() && minBusData.nextStationNum >= oMiddle);

            //检查下路线距离
            boolean quick = OfflineJudge.tooQuickOnRoute(minBusData, oDirResult.maxBusData);

            // A start more than two stations past the other piece's end is rejected when
            // tooQuickOnRoute reports the move as too quick.
            isHead = isHead && !(minBusData.nextStationNum > oDirResult.maxBusData.nextStationNum + 2 && quick);

        }
        return isHead;
    }

    /**
     * Not a plain getter: it re-runs calIntegrity and updates the flag.
     */
    public boolean isIntegrity() {
        return calIntegrity();
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Checks an inclusive index range in the shared judge's results; startPos must be above 0 and
     * endPos inside the list. Points with status ≥ 0 are gathered, and finding none returns true.
     * Otherwise the summed GPS distance between consecutive gathered points must stay below
     * deviateMargin, so a single gathered point sums to 0 and also gives true.
     */
    private boolean allStatusErrorInSection(int startPos, int endPos) {
        if (endPos <= startPos || offlineJudge == null) {
            return false;
        }
        ArrayList<OfflineJudgedBusData> tempResult = offlineJudge.aBusResultData;
        ArrayList<OfflineJudgedBusData> tempDeviate = new ArrayList<>();
        if (startPos > 0 && endPos < tempResult.size()) {
            for (int j = startPos; j <= endPos; j++) {
                if (tempResult.get(j).status >= 0) {
                    tempDeviate.add(tempResult.get(j));
                }
            }
            if(tempDeviate.size() == 0){
                return true;
            }
            double deviateMil = 0;
            for(int j = 1; j<tempDeviate.size(); j++){
                deviateMil += tempDeviate.get(j).gpsPoint.GPSDistance(tempDeviate.get(j-1).gpsPoint);
            }

            return deviateMil < Configuration.deviateMargin;
        }
        return false;
    }
}
