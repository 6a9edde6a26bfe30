/*
 * Reads raw bus GPS records from the configured input file, groups consecutive records by bus id,
 * and gives each point a status and, where it matches a route, a direction, route mileage and
 * station fields. init must run before work: it parses the routes, loads the bus-to-line relation,
 * builds the plane index, replaces the schedule manager when a schedule is configured, and
 * registers this instance with DirResult. judge hands each bus's batch to judgeABus when the bus
 * has a line id, or to judgeSplitted when it only has schedule info. judgeABus alternates
 * dirEndPos and judgeARide to cut the batch into directional segments, then merges and corrects
 * them through divideRides and reviseRides before logging and statistics. The a-prefixed list
 * fields and lastDeviceTime are scratch state for the bus being judged, and are reset at the end
 * of every judgeABus call.
 */
package com.calridex.offline.judge.algorithm;

import com.github.wcvolcano.common.file.io.FileIOUtil;
import com.calridex.data.OfflineJudgedBusData;
import com.calridex.data.RawBusData;
import com.calridex.data.parser.raw.ParserFactory;
import com.calridex.data.parser.raw.ParserInput;
import com.calridex.offline.judge.Configuration;
import com.calridex.offline.judge.data.BusLineRelation;
import com.calridex.offline.judge.exceptions.InfiniteLoopRideException;
import com.calridex.offline.judge.exceptions.InputDataParserException;
import com.calridex.offline.judge.log.MyLogManager;
import com.calridex.offline.judge.plane.index.PlaneIndexManager;
import com.calridex.offline.judge.schedule.util.ScheduleInfo;
import com.calridex.offline.judge.schedule.util.ScheduleManager;
import com.calridex.offline.judge.statistics.StaManager;
import com.calridex.route.tool.route.MileageData;
import com.calridex.route.tool.route.MileageTool;
import com.calridex.route.tool.route.Route;
import com.calridex.route.tool.route.RoutesManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class OfflineJudge {

    /**
     * Both index fields are null until init assigns them, so judge must not run before init.
     */
    RoutesManager routesManager;
    PlaneIndexManager planeIndexManager;
    /**
     * Replaced in init only when Configuration.SCHEDULE_INFO is present; otherwise the no-argument
     * instance answers every getScheduleInfo call.
     */
    StaManager staManager = new StaManager();
    ScheduleManager scheduleManager = new ScheduleManager();
    /**
     * Results for the current bus, kept index-aligned with aBusRawData: judgeARide appends or
     * replaces entries by raw position, and diverseDirResult re-judges spans in place.
     */
    ArrayList<OfflineJudgedBusData> aBusResultData = new ArrayList<>();
    /**
     * aBusRawData and aBusBusLines hold copies of the batch being judged, so diverseDirResult can
     * re-run judgeARide over any span without the caller's lists.
     */
    ArrayList<RawBusData> aBusRawData = new ArrayList<>();
    ArrayList<BusLineUnit> aBusBusLines = new ArrayList<>();
    /**
     * Final rides from divideRides, passed to staManager.staABus with the results.
     */
    ArrayList<DirResult> aBusRides = new ArrayList<>();
    /**
     * Every judgeARide call that yields at least one status-1 point appends one DirResult here;
     * joinTogether later rewrites the list with the merged segments.
     */
    ArrayList<DirResult> aBusDirResults = new ArrayList<>();

    public void init() {
        // Routes are parsed first because BusLineRelation.load and the PlaneIndexManager
        // constructor both take the loaded routesManager.
        routesManager = new RoutesManager(Configuration.JSON_FILE);
        routesManager.parseJsonFile();
        MyLogManager.traceLogger.trace("json parser done!");
        BusLineRelation.clean();
        BusLineRelation.load(routesManager);
        MyLogManager.traceLogger.trace("busLine Relations done!");

        planeIndexManager = new PlaneIndexManager(routesManager);
        planeIndexManager.init();

        if (Configuration.SCHEDULE_INFO.isPresent()) {
            scheduleManager = new ScheduleManager(Configuration.SCHEDULE_INFO.get());
        }

        // Gives DirResult a static reference to this instance, so it must come after the managers
        // above are set up.
        DirResult.setOfflineJudge(this);
    }

    /**
     * An IOException is printed and rethrown unchecked; exceptions skip delete.
     */
    public void work() throws InfiniteLoopRideException, InputDataParserException {
        // judge processes the whole input file in one call, and delete runs only after it returns
        // normally.
        try {
            judge();
        } catch (IOException e) {
            e.printStackTrace();
            throw new UncheckedIOException(e);
        }
        delete();
    }

    /**
     * Returns one BusLineUnit per raw record, in the same order, so callers can index units by raw
     * position. A point with no index hit gets an empty BusLineUnit instead of null, which
     * judgeARide then marks status 0 through its empty routeSegments check.
     */
    public static ArrayList<BusLineUnit> readPlaneIndex(List<RawBusData> rawBusDatas,
            PlaneIndexManager planeIndexManager) throws IOException
    {
        ArrayList<BusLineUnit> busLineUnits = new ArrayList<>(rawBusDatas.size());

        for (RawBusData rawBusData : rawBusDatas) {
            BusLineUnit busLineUnit =
                    planeIndexManager.getPoint(rawBusData.gpsPoint.lon, rawBusData.gpsPoint.lat);
            if (busLineUnit == null)
                busLineUnit = new BusLineUnit();
            busLineUnits.add(busLineUnit);
        }
        return busLineUnits;
    }

    /**
     * Input must be grouped by bus id: a bus whose records are not contiguous is judged once for
     * each run of records.
     */
    private void judge() throws IOException, InfiniteLoopRideException, InputDataParserException {
        ArrayList<RawBusData> rawBusDatas = new ArrayList<>();
        ArrayList<BusLineUnit> busLineUnits = new ArrayList<>();

        BufferedReader reader = FileIOUtil.getBufferedReader(Configuration.RAW_INPUT_FILE);
        ParserInput parser = ParserFactory.getParser(Configuration.RAW_DATA_MODE);

        RawBusData busData = parser.parseData(reader.readLine()).orElse(null);
        String aline = null;
        int errorCount = 0;
        while (busData == null) {
            errorCount++;
            aline = reader.readLine();
            if (errorCount >= 10000 || aline == null) {
                throw new InputDataParserException();
            }
            busData = parser.parseData(aline).orElse(null);
        }

        rawBusDatas.add(busData);

        String busId = busData.busId;

        // Starting at -1 means the first judged bus brings the count to 0, and 0 % 100 == 0
        // triggers a trace and a gc right away. After that they come every 100 buses.
        int judgedCount = -1;

        while ((aline = reader.readLine()) != null) {
            RawBusData temp = parser.parseData(aline).orElse(null);

            // An unparseable line in the body is skipped and does not close the current bus's
            // batch.
            if (temp == null)
                continue;

            if (temp.busId.equals(busId)) {
                rawBusDatas.add(temp);
                continue;
            }

            //此辆公交车判断
            Optional<String> mayLineId = BusLineRelation.getLineId(busId);
            // A bus with a line id is judged against that line. Otherwise it is judged only if it
            // has schedule info, in schedule-split pieces. A bus with neither is dropped without
            // any output.
            if (mayLineId.isPresent()) {
                busLineUnits = readPlaneIndex(rawBusDatas, planeIndexManager);

                if (judgeABus(rawBusDatas, busLineUnits, busId, mayLineId.get())) {
                    judgedCount++;
                    if (judgedCount % 100 == 0) {
                        MyLogManager.traceLogger.trace(judgedCount);
                        System.gc();
                    }
                }
            } else {
                Optional<ScheduleInfo> mayInfo = scheduleManager.getScheduleInfo(busId);
                if (mayInfo.isPresent())
                    judgeSplitted(busId, rawBusDatas, mayInfo.get());
            }
            // The batch is emptied before the record that ended it becomes the first record of the
            // next bus.
            rawBusDatas.clear();
            System.gc();

            busId = temp.busId;
            rawBusDatas.add(temp);
        }
        // The last bus has no following record to trigger its judging, so it is handled here with
        // the same branching.
        if (rawBusDatas.size() > 0) {
            Optional<String> mayLineId = BusLineRelation.getLineId(busId);
            if (mayLineId.isPresent()) {
                judgeABus(rawBusDatas, readPlaneIndex(rawBusDatas, planeIndexManager), busId,
                        mayLineId.get());
            } else {
                Optional<ScheduleInfo> mayInfo = scheduleManager.getScheduleInfo(busId);
                if (mayInfo.isPresent())
                    judgeSplitted(busId, rawBusDatas, mayInfo.get());
            }
        }

        reader.close();
        // Statistics are logged once, after every bus has been judged.
        staManager.staLog();

    }

    /**
     * scheduleManager cuts the batch into pieces, each with its own line id and plane-index units.
     * Only pieces passing passCheck are judged, each as a separate judgeABus call, so per-bus
     * state is reset between pieces.
     */
    private void judgeSplitted(String busId, List<RawBusData> rawBusDatas, ScheduleInfo scheduleInfo)
            throws InfiniteLoopRideException
    {
        List<SplittedRaw> splittedRawList =
                scheduleManager.splittedRawList(rawBusDatas, planeIndexManager, scheduleInfo);
        for (int j = 0; j < splittedRawList.size(); j++) {
            SplittedRaw splittedRaw = splittedRawList.get(j);
            if (splittedRaw.passCheck()) {
                judgeABus(splittedRaw.getRawBusDatas(), splittedRaw.getBusLineUnits(), busId,
                        splittedRaw.getLineId());
            }
        }
    }

    /**
     * Always returns true. Positions before the first unit containing lineId get only error
     * checks. The rest is cut into directional segments until every position is judged, and the
     * segments are then revised as a whole. On exit it clears the caller's rawBusDatas and
     * busLineUnits as well as its own scratch lists.
     */
    private boolean judgeABus(List<RawBusData> rawBusDatas, List<BusLineUnit> busLineUnits, String busId,
            String lineId) throws InfiniteLoopRideException
    {
        int startPos;
        Route route = null;
        Optional<Route> routeOptional = routesManager.getRoute(lineId);
        aBusBusLines.clear();
        aBusRawData.clear();
        aBusResultData.clear();
        aBusDirResults.clear();
        aBusRides.clear();
        // After the clear, aBusResultData is replaced by a new list presized to the batch length.
        aBusResultData = new ArrayList<>(rawBusDatas.size());
        aBusBusLines.addAll(busLineUnits);
        aBusRawData.addAll(rawBusDatas);

        if (routeOptional.isPresent()) {
            route = routeOptional.get();
            // Points before startPos are not matched to the route: errorStatus's 1 becomes 0 and
            // its negative codes are kept. Because errorStatus advances lastDeviceTime, these
            // calls start the time-order check that judgeARide continues.
            startPos = startPos(rawBusDatas, busLineUnits, lineId);

            for (int j = 0; j < startPos; j++) {
                int errorStatus = errorStatus(rawBusDatas.get(j));
                OfflineJudgedBusData offlineJudgedBusData = new OfflineJudgedBusData(rawBusDatas.get(j));
                if (errorStatus == 1)
                    offlineJudgedBusData.status = 0;
                else
                    offlineJudgedBusData.status = errorStatus;
                aBusResultData.add(offlineJudgedBusData);
            }
            int judgedCount = 0;
            int[] lastEndPos_dir = null;
            int lastStartPos = 0;
            // Each pass takes the end and direction from dirEndPos and judges from startPos to
            // that end. judgeARide returns the next start, which is earlier than end + 1 when it
            // breaks on an out-of-route jump. The loop ends when every position has been judged.
            do {
                int[] endPos_dir = dirEndPos(rawBusDatas, busLineUnits, route, startPos);

                // enableEarlyBreak is false only when dirEndPos returns exactly the same end and
                // direction as in the previous pass.
                boolean enableEarlyBreak = true;
                if (lastEndPos_dir != null && lastEndPos_dir[0] == endPos_dir[0]
                        && lastEndPos_dir[1] == endPos_dir[1])
                    enableEarlyBreak = false;
                lastEndPos_dir = endPos_dir;

                startPos = judgeARide(startPos, endPos_dir[0], aBusResultData, rawBusDatas,
                        busLineUnits, endPos_dir[1], route, true, enableEarlyBreak);

                judgedCount++;
                // If a pass does not advance startPos, the same span would be judged forever, so
                // InfiniteLoopRideException is thrown instead.
                if (startPos == lastStartPos) {
                    MyLogManager.errorLogger
                            .error("startPos==lastStartPos endless loop, busId: " + busId + ","
                                    + startPos);
                    throw new InfiniteLoopRideException(busId, startPos);
                }
                lastStartPos = startPos;
            } while (startPos != rawBusDatas.size());
            // Merging, speed computation and correction run only after all passes, because they
            // work on the whole list of segments in aBusDirResults.
            reviseABus(aBusResultData, route);
        } else {
            // no such line in the routes
            judgeNotOperatingBus(aBusRawData, aBusResultData);
        }

        // For buses with schedule info, every status 2 left after judging is rewritten to 4.
        Optional<ScheduleInfo> infoOptional = scheduleManager.getScheduleInfo(busId);
        if (infoOptional.isPresent())
            aBusResultData.forEach(data -> {
                if (data.status == 2)
                    data.status = 4;
            });

        // An IOException while logging is traced with the bus id and swallowed, so judging
        // continues with the next bus.
        try {
            printABus(aBusResultData);
            staManager.staABus(aBusResultData, aBusRawData, route, aBusRides);
        } catch (IOException e) {
            MyLogManager.errorLogger.trace(busId);
            e.printStackTrace();
        }
        aBusRawData.clear();
        aBusBusLines.clear();
        aBusResultData.clear();
        aBusRides.clear();
        aBusDirResults.clear();
        // Resetting to 0 means a new bus's first point is not compared with the previous bus's
        // last device time.
        lastDeviceTime = 0;
        rawBusDatas.clear();
        busLineUnits.clear();
        return true;
    }

    /**
     * Rebuilds each result from its raw record, keeping list positions aligned with the raw
     * positions. errorStatus's 1 becomes 3, and its negative codes are kept.
     */
    private void judgeNotOperatingBus(List<RawBusData> aBusRawData, List<OfflineJudgedBusData> aBusResult) {
        for (int j = 0; j < aBusRawData.size(); j++) {
            RawBusData raw = aBusRawData.get(j);
            OfflineJudgedBusData judged = new OfflineJudgedBusData(raw);
            if (j >= aBusResult.size())
                aBusResult.add(judged);
            else
                aBusResult.set(j, judged);
            int status = errorStatus(raw);
            if (status != 1)
                judged.status = status;
            else
                judged.status = 3;
        }
    }

    /**
     * Makes one pass over aBusDirResults and folds each segment into the last kept one when
     * temp.isHeadTo(toCmp). With deleteIsolate, a non-integral segment is dropped from the list
     * instead of kept when it is short or sandwiched. Short means mileage at most 10, or under a
     * tenth of a non-integral predecessor (40 against 500: 400 < 500). Sandwiched means the next
     * segment continues the predecessor. A dropped segment is first re-judged in the opposite
     * direction and merged if that version continues toCmp; otherwise its points go through
     * reviseHalfRide.
     */
    private ArrayList<DirResult> joinTogether(Route route, boolean deleteIsolate) {
        ArrayList<DirResult> waitRevised = new ArrayList<>();
        waitRevised.add(aBusDirResults.get(0));
        int pos = 0;
        for (int j = 1; j < aBusDirResults.size(); j++) {
            DirResult temp = aBusDirResults.get(j);
            DirResult toCmp = waitRevised.get(pos);
            if (temp.isHeadTo(toCmp)) { // 合并
                toCmp.addDirResultToThis(temp);
            } else if (deleteIsolate && !temp.isIntegrity()
                    && ((temp.mileage <= 10 || temp.mileage * 10 < toCmp.mileage) && !toCmp.isIntegrity()
                    || (j + 2 < aBusDirResults.size() && (aBusDirResults.get(j + 1).isHeadTo(toCmp)
                    && !aBusDirResults.get(j + 2).isHeadTo(temp)))
                    || (j + 2 == aBusDirResults.size() && aBusDirResults.get(j + 1).isHeadTo(toCmp)))) {
                boolean joined = false;
                // The opposite direction is tried only when temp is not isIncreasedMajor and its
                // direction differs from toCmp's.
                if (!temp.isIncreasedMajor() && temp.dir != toCmp.dir) {
                    DirResult update = diverseDirResult(temp);
                    if (DirResult.betterDir(temp, update)
                            || (update.isHeadTo(toCmp) && !DirResult.betterDir(update, temp))) {
                        temp = update;
                        if (temp.isHeadTo(toCmp)) {
                            toCmp.addDirResultToThis(temp);
                            joined = true;
                        }
                    }
                    // The re-judged result replaces the original in aBusDirResults even when it
                    // was not joined, so reviseHalfRide works on it.
                    temp = update;
                    aBusDirResults.set(j, update);
                }

                if (!joined)
                    reviseHalfRide(temp, route);
            } else {
                waitRevised.add(temp);
                pos++;
            }
        }
        // Writing the kept list back into aBusDirResults lets the next call work on the merged
        // segments.
        aBusDirResults.clear();
        aBusDirResults.addAll(waitRevised);

        return waitRevised;
    }

    /**
     * Runs joinTogether without isolate removal up to 5 times, stopping when a pass keeps the same
     * count as the previous one. It then runs up to 5 passes with removal. The first comparison
     * starts from 0, so at least one pass always runs; for example, 7 segments become 4, and a
     * second result of 4 stops the loop.
     */
    private ArrayList<DirResult> divideRides(List<OfflineJudgedBusData> offlineJudgedBusDatas, Route route) {
        ArrayList<DirResult> rides = new ArrayList<>();
        if (aBusDirResults.size() == 0)
            return rides;

        ArrayList<DirResult> waitRevised = new ArrayList<>();
        int t, joinC;
        for (joinC = 0; joinC < 5; joinC++) {
            t = waitRevised.size();
            waitRevised = joinTogether(route, false);
            if (waitRevised.size() == t)
                break;
        }
        for (joinC = 0; joinC < 5; joinC++) {
            t = waitRevised.size();
            waitRevised = joinTogether(route, true);
            if (waitRevised.size() == t)
                break;
        }
        rides.addAll(waitRevised);

        aBusRides.addAll(rides);

        // waitRevised can be cleared here because rides and aBusRides already hold their own
        // references to its elements.
        waitRevised.clear();

        return rides;
    }

    // Re-judges the ride in the opposite direction and returns whichever result is kept
    private DirResult diverseDirResult(DirResult dirResult) {
        // One-direction routes and isIncreasedMajor results are returned unchanged, and nothing is
        // re-judged.
        if (dirResult.route.getDirNum() == 1 || dirResult.isIncreasedMajor())
            return dirResult;

        int size = aBusDirResults.size();
        DirResult tempDirResult;
        int rawDir = dirResult.dir;
        int dir = 1 - rawDir;
        // The span runs from the first to the last key of dirResultMap. judgeARide inserts those
        // keys in ascending position order, and the end is clamped to the batch size.
        ArrayList<Integer> pos = new ArrayList<>(dirResult.dirResultMap.keySet());
        int startPos = pos.get(0);
        int endPos = pos.get(pos.size() - 1);
        if (endPos > aBusRawData.size())
            endPos = aBusRawData.size();

        // With statusCheck off, judgeARide overwrites aBusResultData entries over the span and may
        // append one DirResult. That entry is removed at once, so aBusDirResults keeps its former
        // length.
        int renewStartPos = judgeARide(startPos, endPos, aBusResultData, aBusRawData, aBusBusLines,
                dir, dirResult.route, false, true);
        if (aBusDirResults.size() > size) {
            tempDirResult = aBusDirResults.remove(aBusDirResults.size() - 1);
            // The opposite-direction result is kept only if judgeARide walked the whole span
            // without breaking (it returned endPos + 1) and DirResult.betterDir(dirResult,
            // tempDirResult) holds.
            if (renewStartPos == endPos + 1 && DirResult.betterDir(dirResult, tempDirResult))
                return tempDirResult;
        }

        // 重新判断回正确的状态
        judgeARide(startPos, endPos, aBusResultData, aBusRawData, aBusBusLines, rawDir, dirResult.route,
                false, true);
        // The span is re-judged in the original direction so aBusResultData matches it again. The
        // new DirResult from that run is returned, not the original object.
        tempDirResult = aBusDirResults.remove(aBusDirResults.size() - 1);
        return tempDirResult;
    }

    /**
     * Every point in the ride becomes status 2. Then, since the caller passes non-integral rides,
     * reviseStopPoints marks each stop longer than the margin as 3.
     */
    private void reviseHalfRide(DirResult dirResult, Route route) {
        for (OfflineJudgedBusData offlineJudgedBusData : dirResult.dirResults) {
            offlineJudgedBusData.status = 2;
        }
        reviseStopPoints(dirResult, route, false);
    }

    /**
     * Cumulative milliseconds spent in divideRides and reviseRides across all buses. These static
     * totals are never reset here.
     */
    public static long reviseSecTime = 0;
    public static long divideRideSecTime = 0;

    /**
     * calSpeed must run between divideRides and reviseRides, because it fills in each ride's
     * integrity, which reviseRides branches on.
     */
    private void reviseABus(List<OfflineJudgedBusData> offlineJudgedBusDatas, Route route) {
        long cTime = System.currentTimeMillis();
        ArrayList<DirResult> rides = divideRides(offlineJudgedBusDatas, route);
        cTime = System.currentTimeMillis() - cTime;
        divideRideSecTime += cTime;
        calSpeed(rides);
        cTime = System.currentTimeMillis();
        reviseRides(rides, route);
        cTime = System.currentTimeMillis() - cTime;
        reviseSecTime += cTime;
    }

    /**
     * For each point after the first in a ride, speed is 3.6 times the mileage gained per whole
     * second since the previous point, the same km/h scale tooQuickOnRoute uses. A gap under one
     * second, or no forward progress, gives 0. For example, 100 mileage over 10 s gives 36.
     */
    private void calSpeed(List<DirResult> rides) {
        for (DirResult aRide : rides) {
            ArrayList<OfflineJudgedBusData> list = aRide.dirResults;
            for (int j = 1; j < list.size(); j++) {
                OfflineJudgedBusData last = list.get(j - 1);
                OfflineJudgedBusData pos = list.get(j);
                double dis = pos.gpsMileage - last.gpsMileage;
                long p = (pos.deviceTime - last.deviceTime) / 1000;
                double speed = 0;
                if (p > 0 && dis > 0)
                    speed = 3.6 * dis / p;
                pos.speed = speed;
            }
            aRide.calOverSpeedMileage();
            aRide.calIntegrity();
        }
    }

    /**
     * Runs of non-integral rides between integral ones are merged into the run's first ride,
     * flagged non-integral and passed to reviseHalfRide. Integral rides get reviseARide. For
     * example, [A integral, b, c, D integral] revises A, merges b and c into b and half-revises
     * it, then revises D.
     */
    private void reviseRides(List<DirResult> rides, Route route) {
        ArrayList<DirResult> waitRevised = new ArrayList<>();
        for (int j = 0; j < rides.size(); j++) {
            DirResult temp = rides.get(j);
            if (temp.isIntegrity()) {
                if (waitRevised.size() > 0) {
                    for (int t = 1; t < waitRevised.size(); t++) {
                        waitRevised.get(0).addDirResultToThis(waitRevised.get(t));
                    }
                    waitRevised.get(0).setIntegrity(false);
                    reviseHalfRide(waitRevised.get(0), route);
                    waitRevised.clear();
                }
                reviseARide(temp, route);
            } else
                waitRevised.add(temp);
        }
        if (waitRevised.size() > 0) {
            for (int t = 1; t < waitRevised.size(); t++) {
                waitRevised.get(0).addDirResultToThis(waitRevised.get(t));
            }
            waitRevised.get(0).setIntegrity(false);
            reviseHalfRide(waitRevised.get(0), route);
            waitRevised.clear();
        }
    }

    private void reviseARide(DirResult dirResult, Route route) {
        reviseStopPoints(dirResult, route, false);
        // reviseStopPoints has already set every point of a stop-too-long ride to 2, so no head,
        // middle or tail correction is done.
        if (dirResult.isStopTooLong())
            return;
        ArrayList<Integer> tIncrease = dirResult.increased;
        ArrayList<OfflineJudgedBusData> offlineJudgedBusDatas = dirResult.dirResults;
        int headEnd = 0;
        int tailBegin = 0;

        // headEnd is the first index in increased whose point lies beyond mileageHead, and stays 0
        // if there is none. The values in increased are positions in dirResults.
        for (int j = 0; j < tIncrease.size(); j++) {
            int m = tIncrease.get(j);
            if (offlineJudgedBusDatas.get(m).gpsMileage > Configuration.mileageHead) {
                headEnd = j;
                break;
            }
        }

        // tailBegin is the last index in increased whose point lies below the route total minus
        // mileageTail.
        for (int m = tIncrease.size() - 1; m >= 0; m--) {
            OfflineJudgedBusData busData = offlineJudgedBusDatas.get(tIncrease.get(m));
            if (busData.gpsMileage < route.getSumRouteMileage()[busData.dir] - Configuration.mileageTail) {
                tailBegin = m;
                break;
            }
        }

        // When the head index passes the tail index, the ride is downgraded to a half ride, marked
        // invalid, and its points are traced to the error log.
        if (headEnd > tailBegin) {
            reviseHalfRide(dirResult, route);
            dirResult.valid = false;

            for (OfflineJudgedBusData m : offlineJudgedBusDatas) {
                MyLogManager.errorLogger.trace(m);
            }
            MyLogManager.errorLogger.trace("===========");
        } else {
            // The three sublists overlap at headEnd and tailBegin, so the middle pass runs last
            // and sees the statuses the head and tail passes left at those boundary points.
            reviseHead(offlineJudgedBusDatas, tIncrease.subList(0, headEnd + 1));
            reviseTail(offlineJudgedBusDatas, tIncrease.subList(tailBegin, tIncrease.size()), route);

            reviseMiddle(offlineJudgedBusDatas, tIncrease.subList(headEnd, tailBegin + 1), route);
        }

    }

    /**
     * Quadratic dynamic programming over gpsMileage that returns the ascending positions of a
     * longest strictly increasing subsequence. A point equal to its predecessor copies the
     * predecessor's rank and link. Ties keep the earliest predecessor because of the strict
     * comparison. Mileages [1,3,3,2,5] give ranks [1,2,2,2,3] and the result [0,1,4]. An empty
     * input returns an empty list.
     */
    public static ArrayList<Integer> longestIncreasingSubSequences(
            ArrayList<OfflineJudgedBusData> offlineJudgedBusDatas)
    {
        LinkedHashMap<Integer, OfflineJudgedBusData> correctPoints = new LinkedHashMap<>();
        if (offlineJudgedBusDatas.size() == 0)
            return new ArrayList<>(correctPoints.keySet());
        int[] rank = new int[offlineJudgedBusDatas.size()];
        int[] pre = new int[offlineJudgedBusDatas.size()];
        int maxAscending = 1;
        int max_i = 0;
        rank[0] = 1;
        pre[0] = -1;
        for (int j = 1; j < offlineJudgedBusDatas.size(); j++) {
            rank[j] = 1;
            pre[j] = -1;
            OfflineJudgedBusData nowResult = offlineJudgedBusDatas.get(j);
            if (nowResult.gpsMileage == offlineJudgedBusDatas.get(j - 1).gpsMileage) {
                rank[j] = rank[j - 1];
                pre[j] = pre[j - 1];
            } else {
                for (int t = 0; t < j; t++) {
                    if (nowResult.gpsMileage > offlineJudgedBusDatas.get(t).gpsMileage) {
                        if (rank[j] < rank[t] + 1) {
                            rank[j] = rank[t] + 1;
                            pre[j] = t;
                        }
                    }
                }
            }
            if (rank[j] > maxAscending) {
                maxAscending = rank[j];
                max_i = j;
            }
        }
        // backtrack to get the subsequence
        // LinkedHashMap 顺序输出的map
        ArrayList<Integer> tempList = new ArrayList<Integer>();
        for (int j = max_i; j != -1; j = pre[j])
            tempList.add(j);
        int key;
        for (int j = tempList.size() - 1; j >= 0; j--) {
            key = tempList.get(j);
            correctPoints.put(key, offlineJudgedBusDatas.get(key));
        }
        return new ArrayList<>(correctPoints.keySet());
    }

    /**
     * Walks pairs of adjacent correct points from the end, and stops once the j-th correct point
     * sits at position j + 1. Gaps of two positions or less are skipped. In a wider gap whose ends
     * are both status 1, points within (begin − margin, end + margin] become 1; any other status-1
     * point becomes 2. With a margin of 50, begin at 1000 and end at 1400, a point at 1420 becomes
     * 1 and one at 1460 becomes 2.
     */
    private void reviseMiddle(List<OfflineJudgedBusData> offlineJudgedBusDatas, List<Integer> correctPoint,
            Route route)
    {
        int begin = 0;
        int end = offlineJudgedBusDatas.size() - 1;
        double margin = Configuration.disToPreviousError;
        if (correctPoint.size() == 0 || offlineJudgedBusDatas.size() == 0)
            return;

        for (int j = correctPoint.size() - 1; j > 0; j--) {
            if (correctPoint.get(j) == j + 1)
                break;
            end = correctPoint.get(j);
            begin = correctPoint.get(j - 1);
            if (end - begin <= 2)
                continue;
            OfflineJudgedBusData beginData = offlineJudgedBusDatas.get(begin);
            OfflineJudgedBusData endData = offlineJudgedBusDatas.get(end);
            boolean flag = offlineJudgedBusDatas.get(begin).status == 1
                    && offlineJudgedBusDatas.get(end).status == 1;
            OfflineJudgedBusData nowData;
            for (int t = begin; t <= end; t++) {
                nowData = offlineJudgedBusDatas.get(t);
                boolean acceptMargin =
                        nowData.gpsMileage <= endData.gpsMileage + margin
                                && nowData.gpsMileage > beginData.gpsMileage - margin;
                if (flag && acceptMargin)
                    nowData.status = 1;
                else if (nowData.status == 1)
                    nowData.status = 2; // 里程修正错误点
            }
        }
    }

    /**
     * Judges positions startPos to endPos against route in direction dir, writing one result per
     * position by index. So offlineJudgedBusDatas must be aligned with rawBusDatas and hold at
     * least startPos entries. Returns endPos + 1, or, when a jump out of the route breaks the
     * ride, the position of that point, so the next call starts from it. The status-1 points
     * become one DirResult appended to aBusDirResults.
     */
    private int judgeARide(int startPos, int endPos, List<OfflineJudgedBusData> offlineJudgedBusDatas,
            List<RawBusData> rawBusDatas, List<BusLineUnit> busLineUnits, int dir, Route route,
            boolean statusCheck, boolean enableEarlyBreak)
    {
        int nowPos = startPos;
        int[] drawBack = {0, 0};
        double previousMileage = 0;
        RawBusData lastRawData = null;

        boolean speedErrorBreak = false;

        // Seeds previousMileage from the latest status-1 result before this ride, searching back
        // from the end but never down to index 0. It is seeded when the direction matches and the
        // route has two directions, or on a one-direction route when the last point is under 5
        // minutes old and its next station is neither the last nor -1.
        if (offlineJudgedBusDatas.size() > 0) {
            OfflineJudgedBusData data = offlineJudgedBusDatas.get(offlineJudgedBusDatas.size() - 1);
            lastRawData = rawBusDatas.get(offlineJudgedBusDatas.size() - 1);
            int j = offlineJudgedBusDatas.size() - 2;
            while (j > 0 && data.status != 1) {
                data = offlineJudgedBusDatas.get(j);
                lastRawData = rawBusDatas.get(j);
                j--;
            }
            if (data.dir == dir) {
                RawBusData tData = rawBusDatas.get(startPos);

                if (Math.abs(tData.deviceTime - lastRawData.deviceTime) < 5 * 60 * 1000
                        && data.nextStationNum != route.getStationNum()[data.dir]
                        && data.nextStationNum != -1 && route.getDirNum() == 1
                        || route.getDirNum() == 2)
                    previousMileage = data.gpsMileage;
            }
        }
        ArrayList<OfflineJudgedBusData> waitRevised = new ArrayList<OfflineJudgedBusData>();
        for (; nowPos <= endPos; nowPos++) {
            RawBusData rawBusData = rawBusDatas.get(nowPos);
            OfflineJudgedBusData offlineJudgedBusData = new OfflineJudgedBusData(rawBusData);
            if (nowPos >= offlineJudgedBusDatas.size()) // append
                offlineJudgedBusDatas.add(offlineJudgedBusData);
            else                                        // replace
                offlineJudgedBusDatas.set(nowPos, offlineJudgedBusData);

            // With statusCheck off, as in diverseDirResult's re-judging, error checks are skipped,
            // lastDeviceTime is left alone, and the out-of-route break is disabled.
            int errorStatus = statusCheck ? errorStatus(rawBusData) : 1;
            if (errorStatus != 1) {
                offlineJudgedBusData.status = errorStatus;
            } else {    // 判断
                BusLineUnit busLineUnit = busLineUnits.get(nowPos);
                // A point whose unit has no segment for this line and direction gets status 0.
                // continue skips the updates to previousMileage, lastRawData and waitRevised.
                if (busLineUnit.routeSegments.size() == 0
                        || busLineUnit.minSerialIndex(route.getLineId(), dir) == Integer.MAX_VALUE) {
                    //线路线段匹配错误
                    offlineJudgedBusData.status = 0;
                    continue;
                }

                double disToNext = 2000;
                if (lastRawData != null) {
                    double gpsDis = rawBusData.gpsPoint.GPSDistance(lastRawData.gpsPoint);
                    disToNext = 5 * gpsDis;
                }

                MileageData nowMileageData =
                        MileageTool.nearestToRoute(route, dir, rawBusData.gpsPoint);

                double nowMileage = nowMileageData.getMileage();

                offlineJudgedBusData.status = 1;
                offlineJudgedBusData.lineId = route.getLineId();
                offlineJudgedBusData.dir = dir;
                offlineJudgedBusData.gpsMileage = nowMileage;
                offlineJudgedBusData.nextStationNum =
                        route.getNextStationNum(dir, nowMileage);
                offlineJudgedBusData.previousDistance =
                        route.previousDistance(dir, offlineJudgedBusData.nextStationNum,
                                nowMileage);
                offlineJudgedBusData.nextDistance =
                        route.nextDistance(dir, offlineJudgedBusData.nextStationNum, nowMileage);

                // drawBack[1] counts non-advancing points after a backward move. It resets on
                // forward movement, grows on a backward move, and grows on equal mileage only
                // while already counting.
                if (nowMileage < previousMileage) {     //后退
                    drawBack[1]++;
                } else if (nowMileage == previousMileage) { //停止
                    if (drawBack[1] > 0)
                        drawBack[1]++;
                } else if (nowMileage > previousMileage) {
                    drawBack[1] = 0;
                }

                if (nowMileage < previousMileage
                        && offlineJudgedBusData.status == 1) {  //错误对象
                    if (offlineJudgedBusData.nextStationNum != route.getStationNum()[dir]
                            && offlineJudgedBusData.nextStationNum != -1 && drawBack[0] <= 0) {
                        drawBack[0] = 0;
                    } else {
                        drawBack[0]++;
                    }
                } else {
                    drawBack[0] = 0;
                }

                // Once more than three such points pile up and the bus is still moving back, the
                // counter resets and the out-of-route check is skipped for this point. Otherwise
                // the point is compared with the previous status-1 point of this ride: a
                // device-time gap over outRouteSpan, or a backward move faster than 120 km/h, ends
                // the ride here.
                if (drawBack[1] > 3 && nowMileage < previousMileage)
                    drawBack[1] = 0;
                else if (waitRevised.size() > 0) {
                    OfflineJudgedBusData last = waitRevised.get(waitRevised.size() - 1);

                    boolean changeDir = false;
                    if (nowMileage < previousMileage) {
                        changeDir = tooQuickOnRoute(last, offlineJudgedBusData);
                    }
                    boolean outOfRoute =
                            (offlineJudgedBusData.deviceTime - last.deviceTime) > Configuration.outRouteSpan
                                    || changeDir;

                    if (statusCheck && outOfRoute) {
                        // 删除最后一个点
                        offlineJudgedBusDatas.remove(offlineJudgedBusDatas.size() - 1);
                        break;
                    }
                }
                // Only points that reach this line move the baseline, so error and status-0 points
                // never affect the next comparison.
                previousMileage = nowMileage;
                lastRawData = rawBusData;
            }
            // waitRevised collects this call's status-1 points, and its last entry is the
            // reference for the out-of-route check.
            if (offlineJudgedBusData.status == 1)
                waitRevised.add(offlineJudgedBusData);
        }

        // Keys are absolute positions in ascending order, which diverseDirResult relies on to
        // recover the span.
        LinkedHashMap<Integer, OfflineJudgedBusData> dirResultMap = new LinkedHashMap<>();
        for (int j = startPos; j < nowPos; j++) {
            OfflineJudgedBusData temp = offlineJudgedBusDatas.get(j);
            if (temp.status == 1)
                dirResultMap.put(j, temp);
        }
        if (dirResultMap.size() != 0) {
            DirResult dirResult = new DirResult(route);
            dirResult.dir = dir;
            dirResult.addResult(dirResultMap);
            aBusDirResults.add(dirResult);
        }

        waitRevised.clear();
        return nowPos;
    }

    /**
     * Finds stop clusters in the ride, then treats each stop longer than stopTimeMarginError
     * seconds in one of these ways. In a non-integral ride, its points become 3. A stop away from
     * both route ends becomes 2, or, past three times the margin, turns the whole ride to 2 and
     * flags stopTooLong. A stop at the head marks leading low-numbered stations 3. Otherwise the
     * stop, or the trailing high-numbered stations, become 3.
     */
    private void reviseStopPoints(DirResult dirResult, Route route, boolean strict) {
        ArrayList<Map<Integer, OfflineJudgedBusData>> stopList =
                getStopList(dirResult.dirResults, strict);
        ArrayList<OfflineJudgedBusData> offlineJudgedBusDatas = dirResult.dirResults;
        // minNextSta starts at 2. It becomes 3 when the first point's next station is 3, or when,
        // among the first stations, two neighbours straddle mileageHead. For example, with
        // mileageHead 300 and stations at 0, 250 and 600, j = 1 straddles.
        int minNextSta = 2;
        int dir = dirResult.dir;
        if (dirResult.minBusData.nextStationNum == 3)
            minNextSta = 3;
        // maxNextSta starts at the station count. It drops to the last point's next station when
        // that is within 2 of the count, and to j when stations j and j+1 straddle the tail
        // threshold at j ≥ count − 2.
        int maxNextSta = route.getStationNum()[dir];
        if (dirResult.maxBusData.nextStationNum >=
                route.getStationNum()[dir] - 2)
            maxNextSta = dirResult.maxBusData.nextStationNum;
        for (int j = 0; j < route.getStations()[dir].size() - 1; j++) {
            if (route.getStationMileage()[dir].get(j) < Configuration.mileageHead &&
                    route.getStationMileage()[dir].get(j + 1) > Configuration.mileageHead && j <= 3) {
                minNextSta = 3;
            }

            if (route.getStationMileage()[dir].get(j) >
                    route.getSumStationsMileage()[dir] - Configuration.mileageTail &&
                    route.getStationMileage()[dir].get(j + 1) <
                            route.getSumStationsMileage()[dir] - Configuration.mileageTail &&
                    j >= route.getStationNum()[dir] - 2)
                maxNextSta = j;
        }

        for (Map<Integer, OfflineJudgedBusData> map : stopList) {
            List<OfflineJudgedBusData> list = new ArrayList<>(map.values());
            List<Integer> keys = new ArrayList<>(map.keySet());
            if (list.size() == 0)
                continue;
            long stopPeriod = list.get(list.size() - 1).deviceTime - list.get(0).deviceTime;
            // deviceTime differences are in milliseconds, as calSpeed's division by 1000 shows, so
            // the margin in seconds is scaled by 1000 here.
            if (stopPeriod <= Configuration.stopTimeMarginError * 1000.0)
                continue;

            OfflineJudgedBusData first = list.get(0);
            OfflineJudgedBusData last = list.get(list.size() - 1);

            // 不完整班次，不查站点顺序关系
            if (!dirResult.isIntegrity()) {
                for (OfflineJudgedBusData m : list) {
                    m.status = 3;
                }
                continue;
            }

            if (!(first.gpsMileage < Configuration.disToPreviousError)
                    && first.nextStationNum > minNextSta
                    && !(last.gpsMileage >
                            route.getSumStationsMileage()[last.dir] - Configuration.disToPreviousError)
                    && last.nextStationNum < maxNextSta) {
                if (stopPeriod > 3.0 * Configuration.stopTimeMarginError * 1000.0) {
                    dirResult.setStopTooLong(true);
                    for (OfflineJudgedBusData m : offlineJudgedBusDatas) {
                        m.status = 2;
                    }
                } else {
                    for (OfflineJudgedBusData m : list) {
                        m.status = 2;
                    }
                }
            } else if (first.nextStationNum <= minNextSta && first.nextStationNum != -1
                    && first.status == 1) {
                // Keys are positions in dirResults, because getStopList received that list.
                // Leading points up to the stop's last key become 3 while their next station is at
                // most minNextSta.
                for (int j = 0; j < keys.get(keys.size() - 1); j++) {
                    if (offlineJudgedBusDatas.get(j).nextStationNum <= minNextSta)
                        offlineJudgedBusDatas.get(j).status = 3;
                    else
                        break;
                }
            } else if (last.nextStationNum < maxNextSta && last.nextStationNum != -1 ||
                    last.status != 1) {
                for (OfflineJudgedBusData m : list) {
                    m.status = 3;
                }
            } else {
                // From the stop's first key to the end of the ride, points become 3 while their
                // next station is at or past maxNextSta, or is -1.
                for (int j = keys.get(0); j < offlineJudgedBusDatas.size(); j++) {
                    OfflineJudgedBusData data = offlineJudgedBusDatas.get(j);
                    if (data.nextStationNum >= maxNextSta || data.nextStationNum == -1)
                        offlineJudgedBusDatas.get(j).status = 3;
                    else
                        break;
                }
            }

        }
    }

    /**
     * Groups slow points into ordered position maps. A point is slow when tooSlow holds against
     * the previous point; in strict mode it must also be within 10 of the cluster's first point.
     * Index 0 never belongs to a cluster, because the scan starts at 1.
     */
    private ArrayList<Map<Integer, OfflineJudgedBusData>> getStopList(
            List<OfflineJudgedBusData> offlineJudgedBusDatas, boolean strict)
    {
        ArrayList<Map<Integer, OfflineJudgedBusData>> stopListMap = new ArrayList<>();
        if (offlineJudgedBusDatas.size() == 0)
            return stopListMap;

        Map<Integer, OfflineJudgedBusData> tempMap = new LinkedHashMap<>();
        OfflineJudgedBusData nowData;
        OfflineJudgedBusData lastData = offlineJudgedBusDatas.get(0);
        int endIndex = -1;
        int merge = 0;
        OfflineJudgedBusData first = null;

        for (int j = 1; j < offlineJudgedBusDatas.size(); j++) {
            nowData = offlineJudgedBusDatas.get(j);

            if (nowData.deviceTimeStr.equals("2015-10-22 10:49:04"))
                System.out.println();

            boolean tooSlow = tooSlow(nowData, lastData);
            boolean strictFlag = strict && (first == null || nowData.gpsPoint
                    .GPSDistance(first.gpsPoint) < 10) && tooSlow;
            boolean notStrictFlag = !strict && tooSlow;

            if (strictFlag || notStrictFlag) {
                // Adjacent means the next-station numbers differ by at most 1, or either one is
                // -1.
                boolean isAdj = first == null || Math.abs(nowData.nextStationNum -
                        first.nextStationNum) <= 1 || first.nextStationNum == -1 ||
                        nowData.nextStationNum == -1;

                // A slow point after a gap joins the current cluster only while fewer than two
                // gaps have been bridged and the gap is under four positions. The skipped points
                // are then added too: slow points at 5, 6 and 9 put 7, 8 and 9 into the cluster.
                // Any other gap starts a new cluster.
                if (j != endIndex + 1) {
                    // 合并
                    if (merge < 2 && j < endIndex + 5)
                        merge++;
                    else
                        isAdj = false;
                }
                if (endIndex == -1 || isAdj) {
                    if (endIndex != -1) {
                        for (int t = endIndex + 1; t <= j; t++)
                            tempMap.put(t, offlineJudgedBusDatas.get(t));
                    } else
                        tempMap.put(j, offlineJudgedBusDatas.get(j));
                    endIndex = j;
                    if (first == null)
                        first = nowData;
                } else {
                    if (tempMap.size() != 0) {
                        stopListMap.add(tempMap);
                        tempMap = new LinkedHashMap<>();
                        merge = 0;
                    }
                    tempMap.put(j, nowData);
                    first = nowData;
                    endIndex = j;
                }
            }
            lastData = nowData;
        }
        if (tempMap.size() != 0)
            stopListMap.add(tempMap);
        return stopListMap;
    }

    /**
     * increased is the head part of the increasing subsequence. increaseStart is where the run of
     * consecutive positions ending at its last element begins; [2,5,6,7] gives 5. Positions from
     * increaseStart up to, but not including, the last become 1, and earlier status-1 points
     * become 2. Walking back from increaseStart, the first status 3 found spreads 3 to everything
     * before it; otherwise points below mileageHead become 2.
     */
    private void reviseHead(List<OfflineJudgedBusData> offlineJudgedBusDatas,
            List<Integer> increased)
    {
        int increaseStart = 0;
        if (increased.size() > 0) {
            increaseStart = increased.get(increased.size() - 1);
            int j = increased.size() - 2;
            while (j >= 0 && increased.get(j) == increaseStart - 1) {
                increaseStart--;
                j--;
            }
        }

        for (int j = increaseStart; j < increased.get(increased.size() - 1); j++) {
            offlineJudgedBusDatas.get(j).status = 1;
        }

        for (int j = 0; j < increaseStart; j++) {
            if (offlineJudgedBusDatas.get(j).status == 1)
                offlineJudgedBusDatas.get(j).status = 2;
        }
        int j = increaseStart;
        while (j >= 0) {
            if (offlineJudgedBusDatas.get(j).status == 3) {
                while (j >= 0) {
                    offlineJudgedBusDatas.get(j).status = 3;
                    j--;
                }
                break;
            } else if (offlineJudgedBusDatas.get(j).gpsMileage <
                    Configuration.mileageHead)
                offlineJudgedBusDatas.get(j).status = 2;
            j--;
        }
    }

    /**
     * Mirrors reviseHead for the tail. increaseEnd is the end of the consecutive run starting at
     * the first element; [10,11,12,15] gives 12. Positions before increaseEnd become 1, and
     * status-1 points from increaseEnd onward become 2. Walking forward from increaseEnd + 1, a
     * status 3 spreads 3 to the rest; otherwise points past the route total minus mileageTail
     * become 2.
     */
    private void reviseTail(List<OfflineJudgedBusData> offlineJudgedBusDatas,
            List<Integer> increased, Route route)
    {
        int increaseEnd = 0;
        if (increased.size() != 0) {
            increaseEnd = increased.get(0);
            int j = 1;
            while (j < increased.size() && increased.get(j) == increaseEnd + 1) {
                increaseEnd++;
                j++;
            }
        }
        for (int j = increased.get(0);
             j < increaseEnd; j++) {
            offlineJudgedBusDatas.get(j).status = 1;
        }

        for (int j = increaseEnd; j < offlineJudgedBusDatas.size(); j++) {
            if (offlineJudgedBusDatas.get(j).status == 1)
                offlineJudgedBusDatas.get(j).status = 2;
        }
        int j = increaseEnd + 1;
        while (j < offlineJudgedBusDatas.size()) {
            if (offlineJudgedBusDatas.get(j).status == 3) {
                while (j < offlineJudgedBusDatas.size()) {
                    offlineJudgedBusDatas.get(j).status = 3;
                    j++;
                }
                break;
            }
            OfflineJudgedBusData data = offlineJudgedBusDatas.get(j);
            if (
                    data.gpsMileage > route.getSumRouteMileage()[data.dir] - Configuration.mileageTail)
                data.status = 2;
            j++;
        }
    }

    /**
     * For each direction, scans forward from startPos while segment serials from the index keep
     * increasing, and keeps the direction that reaches furthest; direction 0 wins ties. Returns
     * {inclusive end, direction}. When the route is null or startPos is at or past the last index,
     * it returns {last index, 0}.
     */
    private int[] dirEndPos(List<RawBusData> rawBusDatas, List<BusLineUnit> busLineUnits, Route route,
            int startPos)
    {
        int dir = 0;
        int maxPos = 0;
        if (route != null && startPos < rawBusDatas.size() - 1) {
            int dirNum = route.getDirNum();
            boolean onAnother = false;
            int onAnotherStart = 0;
            int onAnotherEnd = 0;
            int onThisLen = 0;
            int drawback = 0;
            int acceptDrawback = 5;
            for (int k = 0; k < dirNum; k++) {
                int preSerial = 0, serial;
                onAnother = false;
                onAnotherEnd = 0;
                onAnotherStart = 0;
                onThisLen = 0;
                drawback = 0;
                int nowPos;

                for (nowPos = startPos; nowPos < rawBusDatas.size(); nowPos++) {
                    serial = busLineUnits.get(nowPos)
                            .minAfterSerial(route.getLineId(), k, preSerial);
                    // Points with no segment for this line and direction are skipped entirely.
                    if (serial == Integer.MAX_VALUE)
                        continue;
                    // A -1 serial opens an onAnother window. The window closes once more matched
                    // points follow than its own length. If it is still open at the end, the ride
                    // ends where the window began.
                    if (serial == -1 && !onAnother) {
                        onAnother = true;
                        onAnotherStart = nowPos;
                    } else {
                        // A -1 seen while a window is already open lands here: it counts toward
                        // onThisLen and, being below any preSerial, as a drawback. For example, a
                        // window opened at 20 whose first matched point is at 23 has length 3 and
                        // closes on the fourth matched point.
                        if (onAnother) {
                            onThisLen++;
                            if (onAnotherEnd == 0)
                                onAnotherEnd = nowPos;
                            if (onThisLen > onAnotherEnd - onAnotherStart) {
                                onAnother = false;
                                onAnotherEnd = 0;
                                onAnotherStart = 0;
                                onThisLen = 0;
                            }
                        }

                        if (serial < preSerial) {
                            drawback++;
                            if (drawback >= acceptDrawback)
                                break;
                        } else {
                            preSerial = serial;
                            drawback = 0;
                        }
                    }
                }
                // Only a scan stopped by five consecutive decreases pulls the end back, by four.
                // Decreases at 36 to 40 break at 40, giving thisEndPos 36 and a returned end of
                // 35. A scan that runs off the data keeps nowPos equal to the size.
                if (drawback != acceptDrawback)
                    drawback = 0;
                else
                    drawback--;
                int thisEndPos = nowPos - drawback;
                if (onAnother && onThisLen < onAnotherEnd - onAnotherStart)
                    thisEndPos = onAnotherStart;
                if (thisEndPos > maxPos) {
                    maxPos = thisEndPos;
                    dir = k;
                }
            }
            return new int[] {maxPos - 1, dir};
        } else {
            return new int[] {rawBusDatas.size() - 1, 0};
        }
    }

    /**
     * Returns the index of the first unit containing lineId, or the list size when no unit
     * contains it.
     */
    private int startPos(List<RawBusData> rawBusDatas, List<BusLineUnit> busLineUnits, String lineId) {
        int pos = 0;
        for (BusLineUnit unit : busLineUnits) {
            if (unit.contains(lineId))
                break;
            pos++;
        }
        return pos;
    }

    /**
     * Writes one trace per result, in list order, to the judged-results logger.
     */
    private void printABus(List<OfflineJudgedBusData> offlineJudgedBusDatas) throws IOException {
        for (OfflineJudgedBusData offlineJudgedBusData : offlineJudgedBusDatas) {
            MyLogManager.getOfflineJudgedResultsLogger().trace(offlineJudgedBusData);
        }
    }

    /**
     * lastDeviceTime is the device time of the last point errorStatus accepted. lastDeviceTimeCopy
     * is its value before the latest call, which strictTimeError restores.
     */
    private long lastDeviceTime = -1;
    private long lastDeviceTimeCopy = -1;

    /**
     * The box check comes first, then the two time checks, and only an accepted point advances
     * lastDeviceTime. For example, with 1000 ms stored, a point at 900 returns -2 and the stored
     * value stays 1000.
     */
    private int errorStatus(RawBusData busData) {
        lastDeviceTimeCopy = lastDeviceTime;
        if (!inChinaRegion(busData.gpsPoint.lon, busData.gpsPoint.lat))
            return -3;
        if (Math.abs(busData.deviceTime - busData.receiveTime) > 5 * 60 * 1000) {
            return -2;
        }
        if (busData.deviceTime < lastDeviceTime) {
            return -2;
        }
        lastDeviceTime = busData.deviceTime;
        return 1;
    }

    /**
     * Returns true when the receive time is earlier than the device time, and then rolls
     * lastDeviceTime back to its value before the last errorStatus call.
     */
    private boolean strictTimeError(RawBusData busData) {
        if (busData.receiveTime < busData.deviceTime) {
            lastDeviceTime = lastDeviceTimeCopy;
            return true;
        }
        return false;
    }

    /**
     * All four bounds are exclusive, so a point exactly on an edge returns false.
     */
    public static boolean inChinaRegion(double lon, double lat) {
        return lon > 73.666 && lat > 4 && lat < 53.5 && lon < 135.834;
    }

    /**
     * True only when tooQuickOnRoute holds and the next-station numbers differ by more than one.
     */
    private boolean rideJudgeBreak(OfflineJudgedBusData nowPos, OfflineJudgedBusData previousPos) {
        boolean flag = tooQuickOnRoute(nowPos, previousPos);
        if (!flag)
            return false;
        if (Math.abs(nowPos.nextStationNum - previousPos.nextStationNum) <= 1)
            flag = false;
        return flag;
    }

    /**
     * Whole seconds by integer division, so a gap under one second returns false. Both differences
     * are absolute, so argument order does not matter. For example, 500 of mileage in 10 s is 180
     * km/h, which returns true.
     */
    public static boolean tooQuickOnRoute(OfflineJudgedBusData nowPos, OfflineJudgedBusData previousPos) {
        long deltaTime = Math.abs((nowPos.deviceTime - previousPos.deviceTime) / 1000);
        if (deltaTime == 0)
            return false;

        double dis = Math.abs(nowPos.gpsMileage - previousPos.gpsMileage);
        double speed = dis / deltaTime * 3.6; // km/h
        return speed > 120;
    }

    /**
     * Uses straight-line GPS distance, not route mileage, and treats a zero-second gap as slow.
     * For example, 10 of distance in 10 s is 3.6 km/h, which counts as slow.
     */
    private boolean tooSlow(OfflineJudgedBusData nowPos, OfflineJudgedBusData previousPos) {
        long deltaTime = (nowPos.deviceTime - previousPos.deviceTime) / 1000;
        if (deltaTime == 0)
            return true;

        double dis = nowPos.gpsPoint.GPSDistance(previousPos.gpsPoint);
        double speed = dis / deltaTime * 3.6; // km/h
        return speed < 5;
    }

    /**
     * Returns true when every result in the inclusive range has a negative status. An empty range,
     * with startPos greater than endPos, also returns true.
     */
    public boolean errorInSection(int startPos, int endPos) {
        for (int j = startPos; j <= endPos; j++) {
            if (aBusResultData.get(j).status >= 0)
                return false;
        }
        return true;
    }

    public void delete() {
    }
}
