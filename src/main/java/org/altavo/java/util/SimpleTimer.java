/*
 * Measures elapsed wall-clock milliseconds between start() and stop(); fields not yet set are
 * zero, and getTime subtracts them as they are.
 */
package org.altavo.java.util;

/**
 * 简单时间计时器<br>
 * SimpleTimer.java <br>
 */
public class SimpleTimer {

    private long startTime;

    private long stopTime;

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        stopTime = System.currentTimeMillis();
    }

    public long getTime() {
        return stopTime - startTime;
    }

}
