/*
 * Public int counters for received bytes, updates, rectangles per encoding and other events, plus
 * fields holding the remote screen's video settings; callers read and set the fields directly.
 */
package app.console;

/**
 * Statistical counters.
 */
public class StatsCounters {
    public int brightness = 0;
    public int receivedBytes = 0;
    public int updateCount = 0;
    public int rectCount = 0;
    public int rawRects = 0;
    public int copyRects = 0;
    public int hextileRects = 0;
    public int cursorUpdates = 0;
    public int desktopSizeUpdates = 0;
    public int zlibRects = 0;
    public int zrleRects = 0;
    public int pixelFormatChanges = 0;

    /* Video settings of the remote screen; the brightness is the first field above. */
    public int x, y, width, height;
    public int contrastRed, contrastGreen, contrastBlue;
    public int clock, phase;
    public int horizontalOffset, verticalOffset, maxVerticalOffset;
    public int horizontalResolution, verticalResolution, refreshRate;

    /**
     * Adds n to receivedBytes with no limit; the int wraps past Integer.MAX_VALUE.
     */
    public void addBytes(int n) {
        receivedBytes += n;
    }

    public void reset() {

    }
}
