/*
 * Checks the two serial lookups of BusLineUnit on units built from (line id, direction, segment
 * serial) triples.
 */
package com.calridex.offline.judge.algorithm;

import com.calridex.plane.data.RouteSegment;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class BusLineUnitTest {
    /**
     * The arguments must come in triples. A count that is not a multiple of three makes a j+1 or
     * j+2 read throw, and wrong types make a cast throw.
     */
    private static BusLineUnit unit(Object... lineDirSerial) {
        BusLineUnit unit = new BusLineUnit();
        for (int j = 0; j < lineDirSerial.length; j += 3) {
            RouteSegment segment = new RouteSegment();
            segment.lineId = (String) lineDirSerial[j];
            segment.dir = (Integer) lineDirSerial[j + 1];
            segment.segmentSerial = (Integer) lineDirSerial[j + 2];
            unit.routeSegments.add(segment);
        }
        return unit;
    }

    @Test
    public void minAfterSerialHasFourOutcomes() {
        // Worked cases for L1 direction 0 with serials 8, 3 and 5. After 4, the least greater
        // serial is 5. After 9 no serial is greater, and 8 comes back. A line that has only
        // direction 1 gives -1 for direction 0. A line with no segment at all gives MAX_VALUE.
        BusLineUnit unit = unit("L1", 0, 8, "L1", 0, 3, "L1", 0, 5, "L1", 1, 2);
        assertEquals(5, unit.minAfterSerial("L1", 0, 4));
        assertEquals(8, unit.minAfterSerial("L1", 0, 9));
        assertEquals(-1, unit("L1", 1, 2).minAfterSerial("L1", 0, 1));
        assertEquals(Integer.MAX_VALUE, unit.minAfterSerial("L2", 0, 0));
    }

    @Test
    public void minSerialIndexIsTheLeastSerialOfTheDirection() {
        // Direction 0 has serials 8 and 3, so the result is 3. Direction 1's serial 2 is ignored,
        // and an absent line gives MAX_VALUE.
        BusLineUnit unit = unit("L1", 0, 8, "L1", 0, 3, "L1", 1, 2);
        assertEquals(3, unit.minSerialIndex("L1", 0));
        assertEquals(Integer.MAX_VALUE, unit.minSerialIndex("L2", 0));
    }
}
