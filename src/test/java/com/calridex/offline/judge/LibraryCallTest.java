/*
 * Calls getOfflineResults twice in one JVM on the same input copy, each time with a different log
 * folder, and checks that each folder gets the full expected output. A second call that wrote
 * nothing, or wrote into the first folder, would fail here.
 */
package com.calridex.offline.judge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class LibraryCallTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesTheRecordsUnderEachCallsLogDir() throws Exception {
        File in = ExampleRun.copyExample(tmp.newFolder("in"));
        for (String name : new String[] {"first", "second"}) {
            File logDir = new File(tmp.getRoot(), name);
            OfflineJudgeManager.getOfflineResults(new File(in, "routes.json"), new File(in, "raw.csv"), 0,
                    new File(in, "relation.csv"), logDir.getPath());
            ExampleRun.assertJudged(logDir);
        }
    }
}
