/*
 * Per-bus schedule record, read by Gson from one JSON object per line of the schedule file.
 * @Expose marks the fields for Gson's expose-based filtering.
 */
package com.calridex.offline.judge.schedule.util;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class ScheduleInfo {
    @Expose
    private int status;
    @Expose
    private String busId;
    @Expose
    private String rawLineId;
    @Expose
    private String judgedLindId;
    @Expose
    private String scheduleLineId;
    /**
     * Each element is a pair: index 0 is the start and index 1 the end device time string.
     * ScheduleManager.splittedRawList compares these by exact string equality.
     */
    @Expose
    private List<String[]> scheduleStartEndTime = new ArrayList<>();
    @Expose
    private List<String[]> judgedStartEndTime = new ArrayList<>();

    public String getScheduleLineId() {
        return scheduleLineId;
    }

    public String getBusId() {
        return busId;
    }

    public String getRawLineId() {
        return rawLineId;
    }

    public String getJudgedLineId() {
        // Reads the field spelled judgedLindId.
        return judgedLindId;
    }

    public List<String[]> getScheduleStartEndTime() {
        return scheduleStartEndTime;
    }

}
