/*
 * Holds a timer state code plus an optional interval and marker, all in public fields.
 * startInterval and startMarker set the state and record their dates. The three enter methods
 * change only the state, so an earlier interval and marker stay in place.
 */
package app.console;

import java.util.Date;

public class TimerState {

    public static final int STATE_START = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_RESUME = 3;
    public static final int STATE_STOP = 4;
    public static final int STATE_RESET = 5;
    public class Marker {

        public Date time;

        Marker(Date time) {
            this.time = time;
        }
    }

    public class Interval {

        public Date start;
        public Date end;

        public Interval(Date start, Date end) {
            this.start = start;
            this.end = end;
        }
    }

    TimerState() {
        state = 0;
    }

    /**
     * Maps input codes 0, 1 and 2 to STATE_RESUME, STATE_STOP and STATE_RESET, so code 1 gives
     * state 4. Any other code leaves state at the int default 0.
     */
    TimerState(int code) {
        switch (code) {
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

    void startInterval(Date start, Date end) {
        state = STATE_START;
        interval = new Interval(start, end);
    }

    /**
     * A marker sets STATE_PAUSE; there is no separate marker state.
     */
    void startMarker(Date time) {
        state = STATE_PAUSE;
        marker = new Marker(time);
    }

    void enterResumeState() {
        state = STATE_RESUME;
    }

    void enterStopState() {
        state = STATE_STOP;
    }

    void enterResetState() {
        state = STATE_RESET;
    }

    public int state;
    public Interval interval;
    public Marker marker;
}
