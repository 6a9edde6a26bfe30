/*
 * Checked exception carrying a bus id and a start position; its message prints the position under
 * the combined label lastStartPos=startPos.
 */
package com.calridex.offline.judge.exceptions;

public class InfiniteLoopRideException extends Exception{
    private String busId;
    private int startPos;

    public InfiniteLoopRideException(String busId, int startPos) {
        this.busId = busId;
        this.startPos = startPos;
    }

    @Override
    public String getMessage(){
        return String.format("busId:%s, lastStartPos=startPos=%d", busId, startPos);
    }
}
