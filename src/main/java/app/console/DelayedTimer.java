package app.console;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

/**
 * Timer scheduled by the shared TaskScheduler, usable from different threads.
 */
public class DelayedTimer implements Serializable {

    protected ActionListener listener;

    /**
     * A change only takes effect on the next start().
     */
    int delay;

    boolean repeating = true;

    long deadline;

    DelayedTimer nextTimer;

    boolean queued;

    /**
     * Set by start() and cleared by stop(); the listener is only notified
     * while this flag is set.
     */
    volatile boolean scheduled;

    /**
     * Public constructor
     */
    public DelayedTimer(int delay, ActionListener listener) {
        this.delay = delay;
        this.listener = listener;
    }

    /**
     * Internal method for querying the scheduler.
     */
    TaskScheduler scheduler() {
        return TaskScheduler.getInstance();
    }

    /**
     * Set firing delay. Effective from the next scheduling.
     *
     @param delay - in millis, >=0
     @exception IllegalArgumentException on bad parameter
     */
    public void setDelay(int delay) {
        // Zero is accepted; only negative values are rejected.
        if (delay < 0) { throw new IllegalArgumentException(Messages.translate("Invalid delay:") + " " + delay); }
        this.delay = delay;
    }

    /**
     * Return the value set by setDelay()
     */
    public int getDelay() {
        return delay;
    }

    /**
     * Set repeat status.
     *
     @param repeating - true (default) - repeat scheduling, false - stop
     */
    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    /**
     * Get repeat status set by setRepeating()
     */
    public boolean isRepeating() {
        return repeating;
    }

    /**
     * Checks if the task is scheduled. Query call to the scheduler.
     */
    public boolean isScheduled() {
        // Reflects the scheduler's queue, which can differ from the scheduled flag.
        return scheduler().isScheduled(this);
    }

    /**
     * Schedules the task. Sets the scheduled flag, then schedules the
     * task to fire after the current delay.
     */
    public void start() {
        // The flag is set before scheduling, so even a zero-delay fire is delivered. Example:
        // delay 500 at time 1000 gives deadline 1500.
        scheduled = true;
        scheduler().schedule(this, System.currentTimeMillis() + getDelay());
    }

    /**
     * Unschedules the task and clears the 'repeating' and 'scheduled' status.
     */
    public void stop() {
        // Once scheduled is cleared, any fire() that reaches its check afterwards does nothing,
        // even if the scheduler already took this timer.
        scheduler().unschedule(this);
        repeating = false;
        scheduled = false;
    }

    /**
     * Cancels the task if it is scheduled.
     *
     @return true if the task was scheduled (pending) and has been cancelled
     */
    public boolean cancelTimer() {
        boolean pending = isScheduled();
        stop();
        return pending;
    }

    /**
     * Called by the TaskScheduler. Notifies the listener if the
     * 'scheduled' flag is set.
     */
    synchronized void fire() {
        // The listener runs on the scheduler's thread while holding this timer's lock. Its
        // exceptions propagate to the scheduler.
        if (scheduled) {
            listener.actionPerformed(new ActionEvent(this, 0, ""));
        }
    }

}
