/*
 * Judges the example with a schedule file added and checks how B3, which has no relation, is
 * judged along the schedule.
 */
package com.calridex.offline.judge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ScheduleJudgeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** B3 has no relation; its schedule puts it on L2 between its L1 trips. */
    @Test
    public void judgesAScheduledBusPieceByPieceWithFourForTwo() throws Exception {
        File in = ExampleRun.copyExample(tmp.newFolder("in"));
        File out = new File(tmp.getRoot(), "out");

        // The schedule path points into the copied input, so it does not depend on the working
        // folder.
        OfflineJudgeManager.main(ExampleRun.args(in, out, "schedule=" + new File(in, "schedule.json")));

        Set<String> lines = new HashSet<>();
        // Field 5 of a result row is its line id. B3's rows must cover exactly L1 and L2.
        for (String[] r : ExampleRun.records(out, "offlineJudgedResults.log")) {
            if (r[0].equals("B3")) {
                lines.add(r[5]);
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("L1", "L2")), lines);
        // With the schedule, B3 gets rows with status 4 and none with 2, while B1 still gets
        // status 2.
        assertFalse(ExampleRun.statuses(out, "B3").contains("2"));
        assertTrue(ExampleRun.statuses(out, "B3").contains("4"));
        assertTrue(ExampleRun.statuses(out, "B1").contains("2"));
    }
}
