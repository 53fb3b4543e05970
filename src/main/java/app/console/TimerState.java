package app.console;

import java.util.Date;

/**
 * Holds a numeric state together with an optional interval or marker.
 */
public class TimerState {

    public static final int STATE_START = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_RESUME = 3;
    public static final int STATE_STOP = 4;
    public static final int STATE_RESET = 5;
    public class Marker {

        public Date time;

        Marker(Date date) {
            time = date;
        }
    }

    public class Interval {

        public Date start;
        public Date end;

        public Interval(Date date, Date date1) {
            start = date;
            end = date1;
        }
    }

    /**
     * State 0 matches none of the STATE_ constants.
     */
    TimerState() {
        state = 0;
    }

    /**
     * Maps 0 to STATE_RESUME, 1 to STATE_STOP and 2 to STATE_RESET; any other value leaves state
     * at its default of 0.
     */
    TimerState(int i) {
        switch (i) {
            case 0:
                enterResumeState();
                break;

            case 1:
                enterStopState();
                break;

            case 2:
                enterResetState();
                break;
        }
    }

    /**
     * Sets STATE_START and replaces any previous interval.
     */
    void startInterval(Date date, Date date1) {
        state = 1;
        interval = new Interval(date, date1);
    }

    /**
     * Sets STATE_PAUSE and replaces any previous marker.
     */
    void startMarker(Date date) {
        state = 2;
        marker = new Marker(date);
    }

    void enterResumeState() {
        state = 3;
    }

    void enterStopState() {
        state = 4;
    }

    void enterResetState() {
        state = 5;
    }

    public int state;
    public Interval interval;
    public Marker marker;
}
