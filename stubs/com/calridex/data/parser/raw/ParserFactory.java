// Stand-in for the data library's ParserFactory. Mode 0, the only one:
// busId,lon,lat,deviceTime,receiveTime with times as yyyy-MM-dd HH:mm:ss.
package com.calridex.data.parser.raw;

import cn.net.chelaile.alg.wencan.geometry.GPSPoint;
import com.calridex.data.RawBusData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Optional;

public class ParserFactory {
    public static ParserInput getParser(int mode) {
        if (mode != 0) {
            throw new IllegalArgumentException("unknown raw data mode: " + mode);
        }
        return ParserFactory::parseCsv;
    }

    private static Optional<RawBusData> parseCsv(String line) {
        if (line == null) {
            return Optional.empty();
        }
        String[] fields = line.trim().split(",");
        if (fields.length != 5) {
            return Optional.empty();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setLenient(false);
        try {
            GPSPoint point = new GPSPoint(Double.parseDouble(fields[1]), Double.parseDouble(fields[2]));
            return Optional.of(new RawBusData(fields[0], point, format.parse(fields[3]).getTime(),
                    format.parse(fields[4]).getTime(), fields[3]));
        } catch (NumberFormatException | ParseException e) {
            return Optional.empty();
        }
    }
}
