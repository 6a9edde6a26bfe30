/*
 * Runs the offline judge end to end and reports how the run went. main configures from the
 * arguments, builds an OfflineJudge and calls init then work. It then logs timings and sends a
 * task status through uploadStatus: status 0 on success, or status 1 with the exception text on
 * any failure. getOfflineResults is a programmatic entry that writes the input files straight into
 * the static Configuration fields and runs the same init and work steps, without parsing arguments
 * or reporting status. Both paths rely on Configuration being process-wide state, so fields one
 * path does not set keep their earlier values.
 */
package com.calridex.offline.judge;

import com.github.wcvolcano.common.net.http.HttpCallbackListener;
import com.github.wcvolcano.common.net.http.HttpUtil;
import com.github.wcvolcano.common.timer.StopWatch;
import com.calridex.offline.judge.algorithm.OfflineJudge;
import com.calridex.offline.judge.exceptions.InfiniteLoopRideException;
import com.calridex.offline.judge.exceptions.InputDataParserException;
import com.calridex.offline.judge.log.MyLogManager;
import com.calridex.offline.judge.util.constans.GsonUtil;
import com.calridex.offline.judge.util.service.status.TaskStatus;

import java.io.File;
import java.net.URLEncoder;

public class OfflineJudgeManager {

    public static void main(String[] args) throws InfiniteLoopRideException, InputDataParserException {
        try {
            StopWatch watch = new StopWatch();
            // parseArgs must come before settings, which reads the files parseArgs assigns.
            Configuration.parseArgs(args);
            Configuration.settings();
            MyLogManager.traceLogger.trace("offlineJudge begin: " + Configuration.RAW_INPUT_FILE.getName());
            MyLogManager.traceLogger.trace("configuration done!");
            OfflineJudge judge = new OfflineJudge();

            // init runs before work; the trace messages mark each stage, so a log shows where a
            // run stopped.
            judge.init();
            MyLogManager.traceLogger.trace("init judge done!");
            judge.work();
            MyLogManager.traceLogger.trace(Configuration.RAW_INPUT_FILE.getName() + " offlineJudged end, time consume(in minute) : " + watch.consumeInMinute());

            TaskStatus taskStatus;
            // parseArgs never leaves this field null, because a failed task parse exits the
            // process, so the parsed or default status is marked 0.
            if (Configuration.taskStatus != null) {
                taskStatus = Configuration.taskStatus;
                Configuration.taskStatus.setStatus(0);

            } else {
                taskStatus = new TaskStatus();
                taskStatus.reset();
                taskStatus.setStatus(1);
                taskStatus.setErr_msg("");

            }

            MyLogManager.traceLogger.trace("consume in minutes: "+watch.consumeInMinute());
            // Static timing counters read from OfflineJudge.
            MyLogManager.traceLogger.trace("consume in minutes in revise section :"+ OfflineJudge.reviseSecTime);
            MyLogManager.traceLogger.trace("consume in minutes in divide rides section:"+ OfflineJudge.divideRideSecTime);



            uploadStatus(taskStatus, Configuration.hasTaskStatus);
        } catch (Exception ex) {
            TaskStatus taskStatus;
            if (Configuration.taskStatus != null) {
                taskStatus = Configuration.taskStatus;
            } else {
                taskStatus = new TaskStatus();
            }
            taskStatus.setStatus(1);
            taskStatus.setErr_msg(ex.toString());

            uploadStatus(taskStatus, Configuration.hasTaskStatus);
        }
    }

    /**
     *
     * @param jsonFile 连续站路由文件
     * @param rawData 定位数据
     * @param rawDataMode 平面索引或球面坐标索引
     * @param busLineRelation 公交车与线路对应关系文件
     * @param logDir log根目录
     * @throws InfiniteLoopRideException
     * @throws InputDataParserException
     */
    public static void getOfflineResults(File jsonFile, File rawData, int rawDataMode, File busLineRelation, String logDir ) throws InfiniteLoopRideException, InputDataParserException {
        // Only these fields and the work directory are set here; OUTPUT_FILE, OUT_DIR, the
        // thresholds and the schedule keep whatever values Configuration already holds.
        Configuration.JSON_FILE = jsonFile;
        Configuration.RAW_INPUT_FILE = rawData;
        Configuration.RAW_DATA_MODE = rawDataMode;
        Configuration.BUS_LINE_RELATION_FILE = busLineRelation;

        Configuration.OFFLINE_JUDGED_WORK_DIR = logDir;
        // The log4j properties are set before settings so the same logging setup as main applies.
        System.setProperty("log4j.configurationFile", "offlineJudgeAlg.xml");
        System.setProperty("offlineJudgedWorkDir", Configuration.OFFLINE_JUDGED_WORK_DIR);

        StopWatch watch = new StopWatch();
        Configuration.settings();
        MyLogManager.traceLogger.trace("offlineJudge begin: " + Configuration.RAW_INPUT_FILE.getName());
        MyLogManager.traceLogger.trace("configuration done!");
        OfflineJudge judge = new OfflineJudge();
        judge.init();
        MyLogManager.traceLogger.trace("init judge done!");
        judge.work();
        MyLogManager.traceLogger.trace(Configuration.RAW_INPUT_FILE.getName() + " offlineJudged end, time consume(in minute) : " + watch.consumeInMinute());

    }

    /**
     * Does nothing unless need is true. Otherwise it serializes the status to JSON (an empty
     * string if serialization yields nothing), URL-encodes it as UTF-8 into the taskStatus query
     * parameter and issues a GET request, passing 60000 as the last argument. The callbacks ignore
     * both reply and error, and any exception here is logged and never rethrown.
     */
    private static void uploadStatus(TaskStatus taskStatus, boolean need) {
        try {
            if (!need) {
                return;
            }

            String taskDes = GsonUtil.gsonStr(taskStatus).orElse("");
            String address = "http://task-server.example:9904/task/commit?" + "taskStatus=" + URLEncoder.encode(taskDes, "UTF-8");
            HttpUtil.getHttpRequest(address, new HttpCallbackListener() {
                public void onFinish(String s) {
                }

                @Override
                public void onError(Exception e) {

                }
            }, 60000);
            System.out.println(taskDes);
        } catch (Exception ex) {
            MyLogManager.errorLogger.error(ex.getMessage());
        }
    }
}
