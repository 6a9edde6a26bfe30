/*
 * Reads a schedule file of JSON lines into a map keyed by bus id. It also splits a bus's raw
 * points into SplittedRaw pieces, switching between the judged line and the scheduled line at the
 * bus's schedule windows. The file constructor parses at once, while the no-arg constructor leaves
 * the map empty. Each piece gets its plane index data from OfflineJudge.readPlaneIndex, using the
 * given PlaneIndexManager.
 */
package com.calridex.offline.judge.schedule.util;

import com.github.wcvolcano.common.file.io.FileIOUtil;
import com.calridex.data.RawBusData;
import com.calridex.offline.judge.algorithm.OfflineJudge;
import com.calridex.offline.judge.algorithm.SplittedRaw;
import com.calridex.offline.judge.log.MyLogManager;
import com.calridex.offline.judge.plane.index.PlaneIndexManager;
import com.calridex.offline.judge.util.constans.GsonUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ScheduleManager {
    private File infoFile;

    /**
     * Keyed by busId; a later line with the same bus id replaces the earlier one.
     */
    private Map<String, ScheduleInfo> scheduleInfoMap = new HashMap<>();

    public ScheduleManager(File scheduleInfo) {
        infoFile = scheduleInfo;
        parse();
    }

    public ScheduleManager() {

    }

    /**
     * Lines Gson cannot parse are logged and skipped. An IOException ends reading and keeps the
     * entries parsed so far.
     */
    private void parse() {
        try {
            BufferedReader reader = FileIOUtil.getBufferedReader(infoFile);
            String aline;
            while ((aline = reader.readLine()) != null) {
                Optional<ScheduleInfo> infoOptional = GsonUtil.parseFrom(aline, ScheduleInfo.class);
                ScheduleInfo info = infoOptional.orElse(null);
                if (info != null) {
                    scheduleInfoMap.put(info.getBusId(), info);
                } else {
                    MyLogManager.errorLogger.error(this.getClass().toString() + " : gson parse failure: str=" + aline);
                }
            }
            reader.close();
        } catch (IOException e) {
            System.err.print("ScheduleManager error : " + e.getMessage());
            e.printStackTrace();
        }
    }


    public Optional<ScheduleInfo> getScheduleInfo(String busId) {
        return Optional.ofNullable(scheduleInfoMap.get(busId));
    }

    public Map<String, ScheduleInfo> getScheduleInfoMap() {
        return scheduleInfoMap;
    }


    /**
     * One cursor, rawPos, walks the points once across all windows, so the windows must come in
     * the same order as the points. Example: points t1..t6 and one window [t2,t4] give a judged
     * piece [t1], a schedule piece [t2,t3] and a trailing judged piece [t4,t5,t6].
     */
    public List<SplittedRaw> splittedRawList(List<RawBusData> rawBusDatas,PlaneIndexManager planeIndexManager,ScheduleInfo scheduleInfo){
        List<SplittedRaw> splittedRawList = new ArrayList<>();

        List<RawBusData> oneRaw = new ArrayList<>();
        List<String[]> seTime = scheduleInfo.getScheduleStartEndTime();

        String judgedLineId = scheduleInfo.getJudgedLineId();
        String scheduleLineId = scheduleInfo.getScheduleLineId();
        int rawPos = 0;
        try {
            for (int j = 0; j < seTime.size(); j++) {
                //调度时间前

                oneRaw =  new ArrayList<>();
                String start = seTime.get(j)[0];
                String end = seTime.get(j)[1];
                // If no point matches start, every remaining point joins this pre-window piece and
                // later windows produce nothing.
                for (; rawPos < rawBusDatas.size(); rawPos++) {
                    String deviceTime = rawBusDatas.get(rawPos).deviceTimeStr;
                    if (deviceTime.equals(start)) break;
                    oneRaw.add(rawBusDatas.get(rawPos));
                }

                //生成调度之前的SplittedRaw，并添加到列表中
                if(oneRaw.size() > 0){
                    // The loop stops on the point equal to start without consuming it, so that
                    // point opens the scheduled piece.
                    SplittedRaw splittedRaw = new SplittedRaw(judgedLineId,oneRaw, OfflineJudge.readPlaneIndex(oneRaw, planeIndexManager));
                    splittedRawList.add(splittedRaw);
                }


                //调度时间内轨迹点
               oneRaw = new ArrayList<>();
                // The point equal to end is not consumed. It begins the next window's pre-window
                // piece, or the trailing piece. If end never matches, all remaining points become
                // scheduled.
                for (; rawPos < rawBusDatas.size(); rawPos++) {
                    String deviceTime = rawBusDatas.get(rawPos).deviceTimeStr;
                    if (deviceTime.equals(end)) break;
                    oneRaw.add(rawBusDatas.get(rawPos));
                }

                //生成调度时间内的SplittedRaw
                if (oneRaw.size() > 0){
                    SplittedRaw splittedRaw = new SplittedRaw(scheduleLineId,oneRaw, OfflineJudge.readPlaneIndex(oneRaw, planeIndexManager));
                    splittedRawList.add(splittedRaw);
                }

            }

            //调度完成
            if(rawPos < rawBusDatas.size()){
                 // subList is a view backed by rawBusDatas, not a copy.
                 oneRaw = rawBusDatas.subList(rawPos,rawBusDatas.size());
                 SplittedRaw splittedRaw = new SplittedRaw(judgedLineId,oneRaw, OfflineJudge.readPlaneIndex(oneRaw, planeIndexManager));
                 splittedRawList.add(splittedRaw);
            }
        }catch (Exception e) {
            System.err.println("ScheduleManager error: " + e.getMessage());
            e.printStackTrace();
        }
        return splittedRawList;
    }


}
