// Stand-in for the route library's RoutesManager: reads the route file, a JSON array of lines
// {"lineId", "routes": one [lon, lat] polyline per direction, "stations": one list per direction}.
package com.calridex.route.tool.route;

import com.github.wcvolcano.common.file.io.FileIOUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class RoutesManager {
    public double min_lon = Double.MAX_VALUE;
    public double min_lat = Double.MAX_VALUE;
    public double max_lon = -Double.MAX_VALUE;
    public double max_lat = -Double.MAX_VALUE;

    private final File jsonFile;
    private final LinkedHashMap<String, Route> routes = new LinkedHashMap<>();
    private final Set<String> failed = new HashSet<>();

    private static class LineJson {
        String lineId;
        List<List<double[]>> routes;
        List<List<double[]>> stations;
    }

    public RoutesManager(File jsonFile) {
        this.jsonFile = jsonFile;
    }

    /**
     * A line with no direction, or a direction of fewer than two route points or stations, fails.
     * An unreadable or malformed file throws an unchecked exception.
     */
    public void parseJsonFile() {
        LineJson[] lines;
        try (Reader reader = FileIOUtil.getBufferedReader(jsonFile)) {
            lines = new Gson().fromJson(reader, LineJson[].class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (lines == null) {
            throw new JsonParseException("no lines in " + jsonFile);
        }
        for (LineJson line : lines) {
            if (isFailed(line)) {
                failed.add(line.lineId);
                continue;
            }
            routes.put(line.lineId, new Route(line.lineId, line.routes, line.stations));
            for (List<double[]> direction : line.routes) {
                for (double[] lonLat : direction) {
                    min_lon = Math.min(min_lon, lonLat[0]);
                    max_lon = Math.max(max_lon, lonLat[0]);
                    min_lat = Math.min(min_lat, lonLat[1]);
                    max_lat = Math.max(max_lat, lonLat[1]);
                }
            }
        }
    }

    private static boolean isFailed(LineJson line) {
        if (line.routes == null || line.routes.isEmpty() || line.stations == null
                || line.stations.size() < line.routes.size()) {
            return true;
        }
        for (int dir = 0; dir < line.routes.size(); dir++) {
            if (line.routes.get(dir).size() < 2 || line.stations.get(dir).size() < 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for a line of the file that failed to parse; a line not in the file has not failed.
     */
    public boolean failedRoutes(String lineId) {
        return failed.contains(lineId);
    }

    public Optional<Route> getRoute(String lineId) {
        return Optional.ofNullable(routes.get(lineId));
    }

    public Collection<Route> getRoutes() {
        return routes.values();
    }
}
