/*
 * Checks DataStatus counting against one fixed setup: init receives four status lists, and every
 * test starts from the same ten statuses added one at a time.
 */
package com.calridex.offline.judge.statistics;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class DataStatusTest {
    private DataStatus status;

    private static ArrayList<String> list(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    private static DataStatus counts(String... statuses) {
        DataStatus status = new DataStatus();
        for (String s : statuses) {
            status.add(s);
        }
        return status;
    }

    @Before
    public void commentExample() {
        // init fills static lists, so it runs again before each test.
        DataStatus.init(list("-2", "-3"), list("1", "2"), list("9"), list("1", "2", "-2"));
        status = counts("1", "1", "1", "1", "1", "1", "2", "2", "-2", "0");
    }

    @Test
    public void calPerGivesTotalsAndShares() {
        // Worked case: 10 points, of which the one -2 is invalid, leaving 9 valid. Six 1s and two
        // 2s make 8 judged, and the judged share is 8 of the total 10, so 0.8. Status 1 is shown
        // as its count and its share of 10 to four places.
        status.calPer();
        assertEquals(10, status.getTotalPoint());
        assertEquals(1, status.getInvalidPoint());
        assertEquals(9, status.getValidPoint());
        assertEquals(8, status.getJudgedPoint());
        assertEquals(0.8, status.getJudgedPer(), 1e-9);
        assertEquals("6,0.6000", status.getStatusMap().get("1"));
    }

    @Test
    public void statusDesFollowsTheStaOrder() {
        // Follows the order 1, 2, -2 of init's last list, writing each status and its count with a
        // trailing comma. Status 0, which is not in that list, is left out.
        assertEquals("1,6,2,2,-2,1,", status.statusDes());
    }

    @Test
    public void ignoredStatusIsNotCountedAndCountsAdd() {
        // 9 is in the third list and adding it counts nothing. Adding another DataStatus sums per
        // status: 6 + 1 gives 7 for 1, and -3 gets 1.
        status.add("9");
        status.add(counts("1", "-3"));
        assertEquals(0, status.getStatusCount("9"));
        assertEquals(7, status.getStatusCount("1"));
        assertEquals(1, status.getStatusCount("-3"));
    }
}
