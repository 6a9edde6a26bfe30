/*
 * Counts occurrences of status codes and derives point totals and shares from them. Static lists,
 * shared by every instance, decide which codes are ignored, invalid, judged or listed by
 * statusDes. Counts come in through add; calPer then computes the totals and fills statusMap and
 * totalStatus, the two fields Gson serializes. compareTo orders instances by judged share as of
 * their last calPer.
 */
package com.calridex.offline.judge.statistics;

import com.google.gson.annotations.Expose;
import com.calridex.offline.judge.util.constans.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataStatus implements Comparable<DataStatus> {
    /**
     * Four decimals, for example 0.33333 becomes "0.3333".
     */
    private String formatDouble(double value) {
        return String.format("%.4f", value);
    }

    private String separator = ",";

    /**
     * These four lists are empty until init or the setters run; then no code is ignored, invalid
     * or judged, and statusDes prints nothing.
     */
    private static ArrayList<String> invalidStatus = new ArrayList<>();

    private static ArrayList<String> judgedStatus = new ArrayList<>();

    private static ArrayList<String> ignoreStatus = new ArrayList<>();

    private static ArrayList<String> staStatus = new ArrayList<>();

    @Expose
    private String totalStatus;

    @Expose
    private Map<String, String> statusMap = new HashMap<>();
    private Map<String, Integer> statusCount = new HashMap<>();

    private int totalPoint; //总数据量
    private int validPoint; //有效数据量
    private int invalidPoint;  //无效数据量
    private int judgedPoint;  //送去匹配的数据量
    private double validPointPer;  // 有效数据占比
    private double judgedPer;  //  送去匹配的数据占比
    private double invalidPointPer;  //  无效数据占比


    public static void init(ArrayList<String> invalidStatus, ArrayList<String> judgedStatus, ArrayList<String> ignoreStatus, ArrayList<String> staStatus) {
        DataStatus.invalidStatus = invalidStatus;
        DataStatus.judgedStatus = judgedStatus;
        DataStatus.ignoreStatus = ignoreStatus;
        DataStatus.staStatus = staStatus;
    }

    public static void setInvalidStatus(ArrayList<String> invalidStatus) {
        DataStatus.invalidStatus = invalidStatus;
    }

    public static void setJudgedStatus(ArrayList<String> judgedStatus) {
        DataStatus.judgedStatus = judgedStatus;
    }

    public static void setIgnoreStatus(ArrayList<String> ignoreStatus) {
        DataStatus.ignoreStatus = ignoreStatus;
    }

    public static void setStaStatus(ArrayList<String> staStatus) {
        DataStatus.staStatus = staStatus;
    }

    /**
     * Ignored codes are not counted, so they never enter totalPoint. Returns this for chaining.
     */
    public DataStatus add(String status) {
        if (ignoreStatus.contains(status)) return this;
        try {
            statusCount.put(status, statusCount.getOrDefault(status, 0) + 1);
        } catch (Exception e) {
            System.out.println(status);
        }

        return this;
    }

    /**
     * Adds the other instance's counts to this one. The ignore list is not applied again, and
     * derived fields stay stale until calPer.
     */
    public DataStatus add(DataStatus dataStatus) {
        try {
            for (Map.Entry<String, Integer> entry : dataStatus.getStatusCount().entrySet()) {
                statusCount.put(entry.getKey(), statusCount.getOrDefault(entry.getKey(), 0) + entry.getValue());
            }
        } catch (Exception e) {
            System.out.println(GsonUtil.gsonStr(dataStatus).orElse(this.getClass() + ": error: " + e.getMessage()));
        }
        return this;
    }

    public Map<String, Integer> getStatusCount() {
        return statusCount;
    }

    /**
     * Example: counts {1:3, 2:1, -2:1, 0:5} with invalid {-2,-3} and judged {1,2} give total 10,
     * invalid 1, valid 9 and judged 4. Code 1 maps to "3,0.3000", and judgedPer is 0.4. With no
     * counts, total is 0 and every share is NaN.
     */
    public void calPer() {
        totalPoint = 0;
        invalidPoint = 0;
        judgedPoint = 0;
        for (Map.Entry<String, Integer> entry : statusCount.entrySet()) {
            totalPoint += entry.getValue();
        }
        for (Map.Entry<String, Integer> entry : statusCount.entrySet()) {
            statusMap.put(entry.getKey() + "", entry.getValue() + "," + formatDouble(entry.getValue() * 1.0 / totalPoint));
        }
        for (String m : invalidStatus) {
            invalidPoint += statusCount.getOrDefault(m, 0);
        }
        // Valid means not invalid, so codes in neither list, such as 0, count as valid.
        validPoint = totalPoint - invalidPoint;
        for (String m : judgedStatus) {
            judgedPoint += statusCount.getOrDefault(m, 0);
        }
        judgedPer = judgedPoint * 1.0 / totalPoint;
        validPointPer = validPoint * 1.0 / totalPoint;
        invalidPointPer = invalidPoint * 1.0 / totalPoint;
        totalStatus = totalStatus();
    }

    /**
     * Appends "code,count," for each listed code in list order, using 0 for absent codes. For
     * example ["1","2"] with count 1=3 gives "1,3,2,0,". The trailing separator lets callers
     * append the next field directly.
     */
    public String statusDes() {
        StringBuilder builder = new StringBuilder();
        for (String m : staStatus) {
            builder.append(m).append(separator).append(statusCount.getOrDefault(m, 0)).append(separator);
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(totalStatus()).append(separator);
        for (Map.Entry<String, Integer> entry : statusCount.entrySet()) {
            stringBuilder.append(entry.getKey()).append(separator).append(entry.getValue()).append(separator).append(formatDouble(entry.getValue() * 1.0 / totalPoint)).append(separator);
        }

        return stringBuilder.toString();
    }

    /**
     * Recomputes the three shares from the stored point counts. It builds
     * "total,valid,validPer,invalid,invalidPer,judged,judgedPer".
     */
    private String totalStatus() {
        StringBuilder stringBuilder = new StringBuilder();
        judgedPer = judgedPoint * 1.0 / totalPoint;
        validPointPer = validPoint * 1.0 / totalPoint;
        invalidPointPer = invalidPoint * 1.0 / totalPoint;
        stringBuilder.append(totalPoint).append(separator).append(validPoint).append(separator).append(formatDouble(validPointPer)).append(separator).append(invalidPoint).append(separator).append(formatDouble(invalidPointPer)).append(separator).append(judgedPoint).append(separator).append(formatDouble(judgedPer));
        return stringBuilder.toString();
    }

    public Map<String, String> getStatusMap() {
        return statusMap;
    }

    public int getTotalPoint() {
        return totalPoint;
    }

    public int getValidPoint() {
        return validPoint;
    }

    public int getInvalidPoint() {
        return invalidPoint;
    }

    public int getJudgedPoint() {
        return judgedPoint;
    }

    public double getValidPointPer() {
        return validPointPer;
    }

    public double getJudgedPer() {
        return judgedPer;
    }

    public double getInvalidPointPer() {
        return invalidPointPer;
    }

    public String getTotalStatus() {
        return totalStatus;
    }

    public int getStatusCount(String status) {
        return statusCount.getOrDefault(status, 0);
    }

    @Override
    public int compareTo(DataStatus o) {
        return Double.compare(this.judgedPer, o.judgedPer);
    }

    /**
     * Point totals, shares and totalStatus keep their values until the next calPer.
     */
    public void clear() {
        statusMap.clear();
        statusCount.clear();
    }
}
