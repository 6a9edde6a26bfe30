/*
 * Checks rules of OfflineJudge and DirResult on hand-built records: the longest increasing run of
 * mileages, the speed limit between two points, station reversal, and the region box. at makes a
 * record at one fixed position with a given mileage and time, and mileages makes a list of such
 * records, all at time 0.
 */
package com.calridex.offline.judge.algorithm;

import cn.net.chelaile.alg.wencan.geometry.GPSPoint;
import com.calridex.data.OfflineJudgedBusData;
import com.calridex.data.RawBusData;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OfflineJudgeRulesTest {
    private static OfflineJudgedBusData at(double mileage, long timeMillis) {
        OfflineJudgedBusData data = new OfflineJudgedBusData(
                new RawBusData("B1", new GPSPoint(116.3, 39.9), timeMillis, timeMillis, ""));
        data.gpsMileage = mileage;
        return data;
    }

    private static ArrayList<OfflineJudgedBusData> mileages(double... mileages) {
        ArrayList<OfflineJudgedBusData> list = new ArrayList<>();
        for (double m : mileages) {
            list.add(at(m, 0));
        }
        return list;
    }

    @Test
    public void longestIncreasingSubSequenceGivesAscendingIndices() {
        // For 10, 30, 20, 40 both 10-30-40 and 10-20-40 have length three. The indices returned
        // are 0, 1 and 3, in ascending order.
        assertEquals(Arrays.asList(0, 1, 3), OfflineJudge.longestIncreasingSubSequences(mileages(10, 30, 20, 40)));
        // A repeated mileage is not an increase, and on equal lengths the earliest end wins.
        assertEquals(Arrays.asList(0, 1), OfflineJudge.longestIncreasingSubSequences(mileages(10, 20, 20)));
        // An empty input gives an empty list, not an exception.
        assertEquals(Collections.emptyList(), OfflineJudge.longestIncreasingSubSequences(mileages()));
    }

    @Test
    public void tooQuickOnRouteIsOver120KilometresAnHourInWholeSeconds() {
        // 1000 m in 20 s is 50 m/s, or 180 km/h, which is too quick. In 40 s it is 90 km/h, which
        // is not. Within 999 ms the gap is 0 whole seconds, and the pair is not flagged.
        assertTrue(OfflineJudge.tooQuickOnRoute(at(1000, 20000), at(0, 0)));
        assertFalse(OfflineJudge.tooQuickOnRoute(at(1000, 40000), at(0, 0)));
        assertFalse(OfflineJudge.tooQuickOnRoute(at(1000, 999), at(0, 0)));
    }

    @Test
    public void stationsReversedTwiceInARowAreAReversal() {
        // A DirResult made with null is enough for isStaReversed.
        DirResult dirResult = new DirResult(null);
        // 5, 4, 3 drops twice in a row. 3, 4, 2, 5, 6 and 6, -1, 2 never drop twice running.
        assertTrue(dirResult.isStaReversed(Arrays.asList(5, 4, 3)));
        assertFalse(dirResult.isStaReversed(Arrays.asList(3, 4, 2, 5, 6)));
        assertFalse(dirResult.isStaReversed(Arrays.asList(6, -1, 2)));
    }

    @Test
    public void chinaRegionIsAnOpenBox() {
        // Latitude 4 and 53.5 are outside while 4.001 and 53.499 are inside. The longitude edges
        // lie between 73.666 and 73.667 and between 135.833 and 135.834.
        assertTrue(OfflineJudge.inChinaRegion(73.667, 4.001));
        assertTrue(OfflineJudge.inChinaRegion(135.833, 53.499));
        assertFalse(OfflineJudge.inChinaRegion(73.666, 30));
        assertFalse(OfflineJudge.inChinaRegion(135.834, 30));
        assertFalse(OfflineJudge.inChinaRegion(116, 4));
        assertFalse(OfflineJudge.inChinaRegion(116, 53.5));
    }
}
