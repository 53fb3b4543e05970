/*
 * start records the current time; elapsedMillis returns the wall-clock milliseconds since that
 * call.
 */
package app.console;

/**
 * Stopwatch for millisecond precision.
 */
public class Stopwatch {
    long startTime;

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public long elapsedMillis() {
        return System.currentTimeMillis() - startTime;
    }

}
