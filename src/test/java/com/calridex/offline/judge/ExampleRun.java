/*
 * Holds the shared helpers of the judge tests. copyExample fills a folder with the four sample
 * input files, args turns an input and an output folder into key=value arguments, and records and
 * statuses read the comma-separated logs the judge writes. assertJudged states what judging an
 * unchanged sample must produce, so each test that runs the judge on such a copy can reuse it. The
 * judge must have written into out before any reader is called.
 */
package com.calridex.offline.judge;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The sample under example/, copied into a temporary folder, and what a judge of it must give.
 */
final class ExampleRun {
    static File copyExample(File dir) throws IOException {
        // REPLACE_EXISTING lets a folder be refilled. The example paths are relative, so tests
        // must run from the folder that contains example/.
        for (String name : new String[] {"routes.json", "raw.csv", "relation.csv", "schedule.json"}) {
            Files.copy(new File("example", name).toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return dir;
    }

    /**
     * The four base keys always come first and in this order. The extra strings follow unchanged.
     */
    static String[] args(File in, File out, String... more) {
        List<String> args = new ArrayList<>();
        args.add("json=" + new File(in, "routes.json"));
        args.add("raw=" + new File(in, "raw.csv"));
        args.add("relation=" + new File(in, "relation.csv"));
        args.add("output=" + out);
        for (String m : more) {
            args.add(m);
        }
        return args.toArray(new String[0]);
    }

    static List<String[]> records(File out, String log) throws IOException {
        List<String[]> records = new ArrayList<>();
        // Each line is split on every comma with no quoting, and String.split drops trailing empty
        // fields.
        for (String line : Files.readAllLines(new File(out, log).toPath(), StandardCharsets.UTF_8)) {
            records.add(line.split(","));
        }
        return records;
    }

    static List<String> statuses(File out, String busId) throws IOException {
        List<String> statuses = new ArrayList<>();
        // Field 0 is the bus id and field 4 the status. Rows keep file order, so list positions
        // follow the order of the output.
        for (String[] r : records(out, "offlineJudgedResults.log")) {
            if (r[0].equals(busId)) {
                statuses.add(r[4]);
            }
        }
        return statuses;
    }

    /**
     * B1 drives L1 out and back with a point outside the region and one received ten minutes
     * late; B2's line has no route; B3 has no relation; B4's line failed to parse.
     */
    static void assertJudged(File out) throws IOException {
        List<String> b1 = statuses(out, "B1");
        // B1 gets 40 rows. The ninth and thirteenth (zero-based 8 and 12) must carry -3 and -2,
        // and at least one row must carry 1.
        assertEquals(40, b1.size());
        assertTrue(b1.indexOf("1") >= 0);
        assertEquals("-3", b1.get(8));
        assertEquals("-2", b1.get(12));
        List<String> b2 = statuses(out, "B2");
        assertFalse(b2.isEmpty());
        for (String status : b2) {
            assertEquals("3", status);
        }
        // Neither B3 nor B4 may get a single result row.
        assertTrue(statuses(out, "B3").isEmpty());
        assertTrue(statuses(out, "B4").isEmpty());

        List<String[]> buses = records(out, "busRecord.log");
        // busRecord.log has one line per bus that was judged: B1 with its line L1 first, then B2.
        // B1's last field must parse as a positive integer.
        assertEquals(2, buses.size());
        String[] b1Record = buses.get(0);
        assertEquals("B1", b1Record[0]);
        assertEquals("L1", b1Record[1]);
        assertTrue(Integer.parseInt(b1Record[b1Record.length - 1]) > 0);
        assertEquals("B2", buses.get(1)[0]);
        // logRecord.log must have exactly three lines.
        assertEquals(3, records(out, "logRecord.log").size());
    }
}
