/*
 * Holds the judge's run settings as static fields that the rest of the program reads directly.
 * parseArgs fills a key=value table, either from a single settings file or from the command-line
 * tokens. It then turns those entries into files, directories, numeric thresholds and an optional
 * task status. settings afterwards derives the bus-line directory and the route mileage file, so
 * parseArgs must run first because settings dereferences the relation and JSON files it assigns.
 * Of the threshold fields, parseArgs overrides only error, head, tail and time.
 */
package com.calridex.offline.judge;

import com.github.wcvolcano.common.file.io.FileIOUtil;
import com.github.wcvolcano.common.log4j.Log4JManager;
import com.calridex.offline.judge.util.constans.GsonUtil;
import com.calridex.offline.judge.util.service.status.TaskStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Optional;

public final class Configuration {
    /**
     * Raw key/value pairs collected by parseArgs or parseFile; a later duplicate of a key replaces
     * the earlier one.
     */
    private static HashMap<String, String> tags = new HashMap<>();

    public static File JSON_FILE;

    public static File RAW_INPUT_FILE;

    public static File BUS_LINE_RELATION_FILE;

    public static File OUTPUT_FILE;
    public static Optional<File> SCHEDULE_INFO = Optional.empty();


    /**
     * Replaced by the parsed "task" value when one is given; otherwise it stays a fresh default
     * instance.
     */
    public static TaskStatus taskStatus = new TaskStatus();

    /**
     * Set only when a "task" entry is present; the manager uploads the final status only in that
     * case.
     */
    public static boolean hasTaskStatus = false;

    public static String OUT_DIR;
    public static int RAW_DATA_MODE = 0;
    public static boolean PLANE_INDEX = true;
    public static String BUS_LINE_DIR;
    public static File routeMileageFile;
    public static String OFFLINE_JUDGED_WORK_DIR;

    public static double mileageHead = 500;


    public static double mileageTail = 500;

    public static double disToPreviousError = 20;

    public static double disToRouteError = 20;

    public static double mileageMarginErrorForSta = 20;

    public static double stopTimeMarginError = 600;

    public static double dirChangeMargin = 20;

    /**
     * 15*60*1000 evaluates to 900000.
     */
    public static long outRouteSpan = 15*60*1000;

    public static final boolean debug = false;

    /**
     * Upper bound on the summed GPS distance between points inside a gap, below which DirResult
     * counts that gap as all status error.
     */
    public static double deviateMargin = 500;

    public static double canDeleteTimePeriod = 60;


    /**
     * Derives BUS_LINE_DIR as the relation file's parent directory plus a trailing slash, so
     * /data/relation.txt gives /data/. It places routeMileage.csv beside the JSON file.
     * BUS_LINE_RELATION_FILE and JSON_FILE must already be set, and the callers set the log4j
     * system properties before the logging reset here.
     */
    public static void settings() {
        BUS_LINE_DIR = BUS_LINE_RELATION_FILE.getAbsoluteFile().getParent() + "/";
        routeMileageFile = new File(JSON_FILE.getParent() + "/" +"routeMileage.csv");


        Log4JManager.resetConfig();

    }


    public static void parseArgs(String[] args) throws Exception {
        System.setProperty("log4j.configurationFile", "offlineJudgeAlg.xml");


        // A single argument is a settings file path; any other count, including zero, is read as
        // key=value tokens. A token with no '=' or with more than one is skipped, for example "a="
        // or "a=b=c".
        if (args.length == 1) {
            parseFile(new File(args[0]));
        } else {
            for (String temp : args) {
                String[] t = temp.split("=");
                if (t.length == 2) {
                    tags.put(t[0], t[1]);
                }
            }
        }

        // A task value that parses to nothing ends the process with exit code -1.
        if (tags.containsKey("task")) {
            hasTaskStatus = true;
            Optional<TaskStatus> statusOptional = GsonUtil.parseFrom(tags.get("task"), TaskStatus.class);
            taskStatus = statusOptional.orElse(null);
            if (taskStatus == null) {
                System.err.println("");
                System.exit(-1);
            }
        }


        // The json, raw, relation and output entries must be present; a missing one gives new
        // File(null), which throws NullPointerException.
        JSON_FILE = new File(tags.get("json"));
        RAW_INPUT_FILE = new File(tags.get("raw"));
        BUS_LINE_RELATION_FILE = new File(tags.get("relation"));
        OUTPUT_FILE = new File(tags.get("output"));
        OUT_DIR = tags.get("output");

        // Any debug entry, whatever its value, appends a minute-resolution timestamp to the output
        // path and points OUTPUT_FILE at that timestamped path.
        if (tags.containsKey("debug")) {
            Calendar cl = Calendar.getInstance();
            cl.setTimeInMillis(System.currentTimeMillis());
            String temp = new SimpleDateFormat("yyyy-MM-dd-HH-mm").format(cl.getTime());
            OUT_DIR = tags.get("output") + temp + "\\";
            OUTPUT_FILE = new File(OUT_DIR);
        }



        // Published as the offlineJudgedWorkDir system property before settings resets logging.
        OFFLINE_JUDGED_WORK_DIR = OUTPUT_FILE.getAbsolutePath();
        System.setProperty("offlineJudgedWorkDir", OFFLINE_JUDGED_WORK_DIR);

        if (tags.containsKey("mode")) {
            RAW_DATA_MODE = Integer.parseInt(tags.get("mode"));
        }
        if (tags.containsKey("index")) {
            // Only 1 changes anything, turning PLANE_INDEX off; 0 or any other number keeps the
            // default true. A non-numeric value throws NumberFormatException.
            switch (Integer.parseInt(tags.get("index"))) {
                case 1:
                    PLANE_INDEX = false;
                    break;
                case 0:
                    break;
            }
        }

        // A schedule path that does not exist aborts parsing with an exception rather than being
        // ignored.
        if (tags.containsKey("schedule")){
            File tInfo = new File(tags.get("schedule"));
            if(!tInfo.exists()){
                System.out.println("schedule file not exists");
                throw new Exception("schedule file not exists");
            }
            SCHEDULE_INFO = Optional.of(new File(tags.get("schedule")));
        }
        // Each threshold keeps its current value when its key is absent, because the current value
        // is turned into a string and parsed back.
        disToPreviousError = Double.parseDouble(tags.getOrDefault("error",disToPreviousError+""));
        mileageHead = Double.parseDouble(tags.getOrDefault("head",mileageHead+""));
        mileageTail = Double.parseDouble(tags.getOrDefault("tail",mileageTail+""));
        stopTimeMarginError =Double.parseDouble(tags.getOrDefault("time",stopTimeMarginError+""));

    }


    /**
     * Reads one key=value pair per line, using the same skipping rule as the token form. An
     * IOException is printed and rethrown unchecked.
     */
    private static void parseFile(File file) {
        try {
            BufferedReader reader = FileIOUtil.getBufferedReader(file);
            String aline = null;
            while ((aline = reader.readLine()) != null) {
                String[] temp = aline.split("=");
                if (temp.length == 2) {
                    tags.put(temp[0], temp[1]);
                }
            }
            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
            throw new UncheckedIOException(e);
        }
    }

}
