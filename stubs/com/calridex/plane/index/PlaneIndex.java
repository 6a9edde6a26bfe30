// Stand-in for the plane library's PlaneIndex: a fixed grid of cells of about 100 m over a box,
// each cell holding a T made from the class on first use.
package com.calridex.plane.index;

import java.util.HashMap;

public class PlaneIndex<T> {
    private static final double CELL_METRES = 100;
    private static final double METRES_PER_DEGREE = 111320;

    private final double minLon;
    private final double minLat;
    private final double lonStep;
    private final double latStep;
    private final Class<T> tClass;
    private final HashMap<Grid, T> cells = new HashMap<>();

    public PlaneIndex(double minLon, double minLat, double maxLon, double maxLat, Class<T> tClass) {
        this.minLon = minLon;
        this.minLat = minLat;
        this.tClass = tClass;
        latStep = CELL_METRES / METRES_PER_DEGREE;
        lonStep = latStep / Math.max(0.01, Math.cos(Math.toRadians((minLat + maxLat) / 2)));
    }

    /**
     * The cells that the segment crosses, each made on first use.
     */
    public HashMap<Grid, T> getSegment(double lon1, double lat1, double lon2, double lat2) {
        double x1 = (lon1 - minLon) / lonStep, y1 = (lat1 - minLat) / latStep;
        double x2 = (lon2 - minLon) / lonStep, y2 = (lat2 - minLat) / latStep;
        if (x1 > x2) {
            double t = x1; x1 = x2; x2 = t;
            t = y1; y1 = y2; y2 = t;
        }
        HashMap<Grid, T> result = new HashMap<>();
        for (int column = (int) Math.floor(x1); column <= (int) Math.floor(x2); column++) {
            double ya = y1, yb = y2;
            if (x2 > x1) {
                ya = y1 + (y2 - y1) * (Math.max(x1, column) - x1) / (x2 - x1);
                yb = y1 + (y2 - y1) * (Math.min(x2, column + 1) - x1) / (x2 - x1);
            }
            for (int row = (int) Math.floor(Math.min(ya, yb)); row <= (int) Math.floor(Math.max(ya, yb)); row++) {
                Grid grid = new Grid(column, row);
                result.put(grid, cells.computeIfAbsent(grid, g -> newCell()));
            }
        }
        return result;
    }

    /**
     * The point's cell and its eight neighbours, those that hold something.
     */
    public HashMap<Grid, T> getPoint(double lon, double lat) {
        int column = (int) Math.floor((lon - minLon) / lonStep);
        int row = (int) Math.floor((lat - minLat) / latStep);
        HashMap<Grid, T> result = new HashMap<>();
        for (int c = column - 1; c <= column + 1; c++) {
            for (int r = row - 1; r <= row + 1; r++) {
                Grid grid = new Grid(c, r);
                T cell = cells.get(grid);
                if (cell != null) {
                    result.put(grid, cell);
                }
            }
        }
        return result;
    }

    private T newCell() {
        try {
            return tClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
