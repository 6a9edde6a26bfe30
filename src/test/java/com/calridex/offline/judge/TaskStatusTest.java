/*
 * Starts a task server once on port 9904 and runs the judge with a task argument, capturing
 * standard output to read the message the server prints on receipt. A successful run must send
 * status 0, and a failed one status 1 with err_msg holding the exception's class name and message.
 * A new buffer is made for each test, and the real stream is put back after it, so each test reads
 * only its own output.
 */
package com.calridex.offline.judge;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import taskserver.TaskServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertTrue;

/**
 * Surefire's argLine points task-server.example at this machine (stubs/hosts).
 */
public class TaskStatusTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;

    @BeforeClass
    public static void startTaskServer() throws Exception {
        // The server is started once before any test and is not stopped in this class.
        TaskServer.main(new String[] {"9904"});
    }

    @Before
    public void capture() {
        stdout = System.out;
        // Autoflush is on so each println reaches the buffer before the assertion reads it.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restore() {
        System.setOut(stdout);
    }

    @Test
    public void reportsASucceededRun() throws Exception {
        File in = ExampleRun.copyExample(tmp.newFolder("in"));
        // The task JSON carries only task_id. The expected report adds status, and on failure
        // err_msg.
        OfflineJudgeManager.main(ExampleRun.args(in, tmp.newFolder("out"), "task={\"task_id\":7}"));

        assertTrue(printed.toString(), printed.toString().contains("task server received: {\"task_id\":7,\"status\":0}"));
    }

    @Test
    public void reportsAFailedRunWithItsReason() throws Exception {
        File in = ExampleRun.copyExample(tmp.newFolder("in"));
        // raw.csv is replaced by one line that cannot be parsed, so the run fails with
        // InputDataParserException.
        Files.write(new File(in, "raw.csv").toPath(), Collections.singletonList("not a record"));
        OfflineJudgeManager.main(ExampleRun.args(in, tmp.newFolder("out"), "task={\"task_id\":7}"));

        assertTrue(printed.toString(), printed.toString().contains("task server received: {\"task_id\":7,\"status\":1,"
                + "\"err_msg\":\"com.calridex.offline.judge.exceptions.InputDataParserException: input data can not be parsed !\"}"));
    }

    @Test
    public void reportsAReasonThatHoldsAHashWhole() throws Exception {
        File in = ExampleRun.copyExample(tmp.newFolder("in"));
        // A routes path under a folder named day#2 that does not exist. Given after the default
        // json key, this one must take effect. The reported reason must keep the whole path,
        // including the part after '#'.
        String routes = new File(tmp.getRoot(), "day#2/routes.json").getPath();
        OfflineJudgeManager.main(ExampleRun.args(in, tmp.newFolder("out"), "task={\"task_id\":7}", "json=" + routes));

        assertTrue(printed.toString(), printed.toString().contains("task server received: {\"task_id\":7,\"status\":1,"
                + "\"err_msg\":\"java.io.UncheckedIOException: java.io.FileNotFoundException: " + routes + " (No such file or directory)\"}"));
    }
}
