// Stand-in for the data library's ParserInput: turns one input line into a raw record.
package com.calridex.data.parser.raw;

import com.calridex.data.RawBusData;

import java.util.Optional;

public interface ParserInput {
    /**
     * Empty for a line that does not parse, and for null.
     */
    Optional<RawBusData> parseData(String line);
}
