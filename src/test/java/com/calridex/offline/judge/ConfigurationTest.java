/*
 * Checks how Configuration.parseArgs, and settings after it, turn key=value arguments into static
 * fields: margin overrides, a debug output folder, where the .failed file of a relation file goes,
 * and the error for a missing schedule file. Each test copies the example into its own temporary
 * folder and builds its arguments with args. Since the fields are static, each test asserts right
 * after its own parseArgs call.
 */
package com.calridex.offline.judge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * parseArgs keeps its keys from call to call, so every call names its own schedule file.
 */
public class ConfigurationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Extra keys are appended after the shared ones and the schedule key.
     */
    private String[] args(String schedule, String... more) throws Exception {
        File in = ExampleRun.copyExample(tmp.newFolder("in"));
        // The output base ends in "out-" so that debug mode's suffix can be matched against it.
        String[] base = ExampleRun.args(in, new File(tmp.getRoot(), "out-"), "schedule=" + schedule);
        String[] all = new String[base.length + more.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return all;
    }

    @Test
    public void marginsOverrideTheirDefaults() throws Exception {
        Configuration.parseArgs(args("example/schedule.json", "error=5", "head=100", "tail=200", "time=60"));
        // A delta of 0 demands the parsed value exactly.
        assertEquals(5, Configuration.disToPreviousError, 0);
        assertEquals(100, Configuration.mileageHead, 0);
        assertEquals(200, Configuration.mileageTail, 0);
        assertEquals(60, Configuration.stopTimeMarginError, 0);
    }

    @Test
    public void debugWritesToATimestampedFolder() throws Exception {
        Configuration.parseArgs(args("example/schedule.json", "debug=1"));
        String base = new File(tmp.getRoot(), "out-").getPath();
        // Pattern.quote makes the base path literal. After it must come four digits, then four
        // groups of a dash and two digits, and then anything.
        assertTrue(Configuration.OUT_DIR, Configuration.OUT_DIR.matches(Pattern.quote(base) + "\\d{4}(-\\d\\d){4}.*"));
        // In debug mode the output file's absolute path is also published as the
        // offlineJudgedWorkDir system property.
        assertEquals(Configuration.OUTPUT_FILE.getAbsolutePath(), System.getProperty("offlineJudgedWorkDir"));
    }

    @Test
    public void aRelationFileWithoutAFolderKeepsItsFailedFileInTheWorkingFolder() throws Exception {
        Configuration.parseArgs(args("example/schedule.json", "relation=relation.csv"));
        // settings() runs after parseArgs, and the test then reads the BUS_LINE_DIR it leaves
        // behind.
        Configuration.settings();
        File failed = new File(Configuration.BUS_LINE_DIR + "relation.csv.failed");
        // relation.csv has no parent folder, so the .failed file must resolve to the process's
        // working directory, which new File("").getAbsoluteFile() gives.
        assertEquals(new File("").getAbsoluteFile(), failed.getAbsoluteFile().getParentFile());
    }

    @Test
    public void aMissingScheduleFileStopsTheRun() throws Exception {
        // The path does not exist in the copy. Any Exception subclass passes, as long as its
        // message is exactly this one.
        String[] args = args("example/missing.json");
        assertEquals("schedule file not exists",
                assertThrows(Exception.class, () -> Configuration.parseArgs(args)).getMessage());
    }
}
