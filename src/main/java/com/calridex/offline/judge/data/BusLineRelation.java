/*
 * Loads a comma-separated file that maps bus ids to line ids into one static map shared by all
 * callers. Rows whose second field makes routesManager.failedRoutes return true are copied to a
 * ".failed" file instead of being stored. load must run before getLineId gives results, and clean
 * empties the map.
 */
package com.calridex.offline.judge.data;

import com.github.wcvolcano.common.file.io.FileIOUtil;
import com.calridex.offline.judge.Configuration;
import com.calridex.offline.judge.log.MyLogManager;
import com.calridex.route.tool.route.RoutesManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.util.HashMap;
import java.util.Optional;

public class BusLineRelation {
    /**
     * Maps the first field of each kept row to its second field. load adds to it without clearing,
     * so a repeated load merges, and for a duplicate bus id the later row wins.
     */
    private static HashMap<String, String> relationMap = new HashMap<>();

    public static void load(RoutesManager routesManager) {
        try {
            BufferedReader reader = FileIOUtil.getBufferedReader(Configuration.BUS_LINE_RELATION_FILE);
            // The path is built by plain string concatenation, so BUS_LINE_DIR must end with a
            // path separator.
            File failedFile = new File(Configuration.BUS_LINE_DIR + Configuration.BUS_LINE_RELATION_FILE.getName() + ".failed");
            BufferedWriter failedWriter = FileIOUtil.getBufferedWriter(failedFile);
            String aLine;
            String[] relation;
            // Becomes true once any row is diverted. It limits the header log line to one and
            // decides whether the failed file is kept.
            boolean flag = false;
            while ((aLine = reader.readLine()) != null) {
                relation = aLine.split(",");
                // This check covers any row with two or more fields, so a three-field row whose
                // second field is a failed route is still diverted.
                if (relation.length > 1 && routesManager.failedRoutes(relation[1])) {
                    if (!flag) {
                        MyLogManager.routeLogger.trace(Configuration.BUS_LINE_RELATION_FILE.getAbsolutePath() + " delete relations: ");
                        flag = true;
                    }
                    failedWriter.write(aLine + "\n");
                } else {
                    // Only rows with exactly two fields are stored; other rows are dropped without
                    // a log entry.
                    if (relation.length == 2) {
                        relationMap.put(relation[0], relation[1]);
                    }
                }
            }
            reader.close();
            failedWriter.close();
            if (!flag) {
                // If no row was diverted, the failed file is empty and is removed.
                failedFile.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            MyLogManager.errorLogger.error(ex.getMessage());
        }
    }

    public static Optional<String> getLineId(String busId) {
        // Empty when the bus id is unknown or load has not been run.
        return Optional.ofNullable(relationMap.get(busId));
    }

    public static HashMap<String, String> getRelationMap() {
        // Returns the live map, so changes made through it are seen by getLineId.
        return relationMap;
    }

    public static void clean() {
        relationMap.clear();
    }
}
