/*
 * Checks how ScheduleManager cuts one bus's points into pieces by a schedule window, and how it
 * reads a schedule file. A plane index over the example routes is built once for the class. Six B3
 * points, one per minute at the same position, are split between the judged line L1 and the
 * scheduled line L2.
 */
package com.calridex.offline.judge.schedule.util;

import com.calridex.data.RawBusData;
import com.calridex.data.parser.raw.ParserFactory;
import com.calridex.offline.judge.algorithm.SplittedRaw;
import com.calridex.offline.judge.plane.index.PlaneIndexManager;
import com.calridex.offline.judge.util.constans.GsonUtil;
import com.calridex.route.tool.route.RoutesManager;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ScheduleManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private static PlaneIndexManager planeIndexManager;

    @BeforeClass
    public static void index() {
        RoutesManager routesManager = new RoutesManager(new File("example/routes.json"));
        routesManager.parseJsonFile();
        planeIndexManager = new PlaneIndexManager(routesManager);
        // init is called only after parseJsonFile has filled the routes manager.
        planeIndexManager.init();
    }

    /**
     * Gives minute t of one fixed morning in the parser's yyyy-MM-dd HH:mm:ss form. t must stay
     * between 0 and 9 to keep two digits.
     */
    private static String time(int t) {
        return "2026-03-02 08:0" + t + ":00";
    }

    /** Points t1..t6. */
    private static List<RawBusData> points() {
        List<RawBusData> points = new ArrayList<>();
        for (int t = 1; t <= 6; t++) {
            // Device and receive time are both minute t. get() throws if the line fails to parse.
            points.add(ParserFactory.getParser(0).parseData("B3,116.31,39.9," + time(t) + "," + time(t)).get());
        }
        return points;
    }

    private static ScheduleInfo window(String start, String end) {
        // Builds a single window from start to end, with judged line L1 and scheduled line L2.
        return GsonUtil.parseFrom("{\"busId\":\"B3\",\"judgedLindId\":\"L1\",\"scheduleLineId\":\"L2\","
                + "\"scheduleStartEndTime\":[[\"" + start + "\",\"" + end + "\"]]}", ScheduleInfo.class).get();
    }

    private static List<String> pieces(List<SplittedRaw> split) {
        List<String> pieces = new ArrayList<>();
        for (SplittedRaw raw : split) {
            // Every piece must pass its own check before it is reduced to "lineId:count".
            assertTrue(raw.passCheck());
            pieces.add(raw.getLineId() + ":" + raw.getRawBusDatas().size());
        }
        return pieces;
    }

    @Test
    public void splitsAtTheWindowsStartAndEnd() {
        // With a window from minute 3 to minute 5, t1 and t2 stay on L1, t3 and t4 go to L2, and
        // t5 and t6 return to L1. The window's start point opens the L2 piece and its end point
        // opens the next L1 piece.
        List<SplittedRaw> split = new ScheduleManager().splittedRawList(points(), planeIndexManager, window(time(3), time(5)));
        assertEquals(Arrays.asList("L1:2", "L2:2", "L1:2"), pieces(split));
        assertEquals(time(3), split.get(1).getRawBusDatas().get(0).deviceTimeStr);
        assertEquals(time(5), split.get(2).getRawBusDatas().get(0).deviceTimeStr);
    }

    @Test
    public void aStartThatNoPointHasKeepsEveryPointOnTheJudgedLine() {
        // 08:03:30 is no point's time, so no cut is made and all six points stay on L1, although
        // t4 lies inside the window.
        List<SplittedRaw> split = new ScheduleManager().splittedRawList(points(), planeIndexManager, window("2026-03-02 08:03:30", time(5)));
        assertEquals(Arrays.asList("L1:6"), pieces(split));
    }

    @Test
    public void aLineThatDoesNotParseIsSkipped() throws Exception {
        File file = tmp.newFile("schedule.json");
        // A B3 entry, a line that is not JSON and is skipped, and a B5 entry with no line ids,
        // which still counts. That leaves two entries.
        Files.write(file.toPath(), Arrays.asList("{\"busId\":\"B3\",\"judgedLindId\":\"L1\"}", "{not json", "{\"busId\":\"B5\"}"));
        ScheduleManager manager = new ScheduleManager(file);
        assertEquals(2, manager.getScheduleInfoMap().size());
        assertEquals("L1", manager.getScheduleInfo("B3").get().getJudgedLineId());
        // A bus with no entry gives an empty Optional.
        assertFalse(manager.getScheduleInfo("B4").isPresent());
    }
}
