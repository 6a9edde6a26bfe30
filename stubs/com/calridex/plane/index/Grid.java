// Stand-in for the plane library's Grid: one cell of a PlaneIndex, by column and row.
package com.calridex.plane.index;

public class Grid {
    final int column;
    final int row;

    Grid(int column, int row) {
        this.column = column;
        this.row = row;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Grid && ((Grid) o).column == column && ((Grid) o).row == row;
    }

    @Override
    public int hashCode() {
        return 31 * column + row;
    }
}
