/*
 * Judges a fresh copy of the example once for the whole class through main, which gets key=value
 * arguments only. Both tests then read what that single run left behind, so neither runs the judge
 * itself.
 */
package com.calridex.offline.judge;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class CommandLineJudgeTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static File in;
    private static File out;

    @BeforeClass
    public static void judgeExample() throws Exception {
        in = ExampleRun.copyExample(tmp.newFolder("in"));
        out = new File(tmp.getRoot(), "out");
        // Rejected relation lines are written beside the relation file, which is why the input
        // folder is kept in in.
        OfflineJudgeManager.main(ExampleRun.args(in, out));
    }

    @Test
    public void judgesEveryPointAndBusFromKeyValueArguments() throws Exception {
        ExampleRun.assertJudged(out);
    }

    /** The failed relation stands between two good ones. */
    @Test
    public void setsAsideTheRelationOfAFailedLine() throws Exception {
        // The .failed file must hold exactly the one rejected line and none of the good ones.
        assertEquals(Collections.singletonList("B4,LF"), Files.readAllLines(new File(in, "relation.csv.failed").toPath()));
    }
}
