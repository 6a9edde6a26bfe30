// Stand-in for the common library's StopWatch: starts when made.
package com.github.wcvolcano.common.timer;

public class StopWatch {
    private final long start = System.currentTimeMillis();

    public double consumeInMinute() {
        return (System.currentTimeMillis() - start) / 60000.0;
    }
}
