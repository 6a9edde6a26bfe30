/*
 * Writes the same key=value arguments, one per line, into a properties file and passes only that
 * file's path to main. The judged sample must come out exactly as it does from command-line
 * arguments.
 */
package com.calridex.offline.judge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class SettingsFileJudgeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void judgesFromASettingsFile() throws Exception {
        File in = ExampleRun.copyExample(tmp.newFolder("in"));
        File out = new File(tmp.getRoot(), "out");
        File settings = tmp.newFile("judge.properties");
        Files.write(settings.toPath(), Arrays.asList(ExampleRun.args(in, out)));

        OfflineJudgeManager.main(new String[] {settings.getPath()});

        ExampleRun.assertJudged(out);
    }
}
