/*
 * Runs DelayedTimer callbacks on one background thread. Timers wait in a singly linked list kept
 * in deadline order, chained through each timer's nextTimer field and guarded by this scheduler's
 * monitor. schedule and unschedule edit the list, and run loops between processDue and a timed
 * wait. getInstance creates and starts the thread lazily; shutdown stops it and clears the
 * reference, so a later getInstance starts a fresh one.
 */
package app.console;

class TaskScheduler extends Thread
{

    private static TaskScheduler instance;
    boolean running;
    DelayedTimer head;
    private static final Object lock = new Object();

    /**
     * The constructor starts the thread itself, so getInstance hands back a running scheduler.
     */
    private TaskScheduler()
    {
        running = true;
        start();
    }

    public static void shutdown()
    {
        synchronized(lock)
        {
            if(instance != null)
            {
                instance.running = false;
                try
                {
                    // The interrupt wakes run from its wait so it can see running is false.
                    instance.interrupt();
                }
                catch(IllegalMonitorStateException ex) { }
            }
            instance = null;
        }
    }

    public static TaskScheduler getInstance()
    {
        synchronized(lock)
        {
            if(instance == null)
                instance = new TaskScheduler();
            return instance;
        }
    }

    // Inserts the timer into the list, which is kept sorted by deadline.
    synchronized void schedule(DelayedTimer timer, long deadline)
    {
        // A timer already queued is ignored, so changing its deadline takes an unschedule first.
        if(timer.queued)
            return;
        DelayedTimer previous = null;
        DelayedTimer current;
        // Using <= puts the new timer after others with the same deadline, so equal deadlines fire
        // in insertion order.
        for(current = head; current != null && current.deadline <= deadline; current = current.nextTimer)
            previous = current;

        if(previous == null)
            head = timer;
        else
            previous.nextTimer = timer;
        timer.deadline = deadline;
        timer.nextTimer = current;
        timer.queued = true;
        // Wakes run so it can work out a new wait when the head may now be earlier.
        notify();
    }

    synchronized void unschedule(DelayedTimer timer)
    {
        if(!timer.queued)
            return;
        DelayedTimer previous = null;
        boolean found = false;
        for(DelayedTimer current = head; current != null; current = current.nextTimer)
        {
            if(current == timer)
            {
                found = true;
                break;
            }
            previous = current;
        }

        // A timer flagged queued that is not in the list is left unchanged.
        if(!found)
            return;
        if(previous == null)
            head = timer.nextTimer;
        else
            previous.nextTimer = timer.nextTimer;
        timer.deadline = 0L;
        timer.nextTimer = null;
        timer.queued = false;
    }

    synchronized boolean isScheduled(DelayedTimer timer)
    {
        return timer.queued;
    }

    // Runs all due timers and returns the time until the next deadline, or 0 when none is left.
    synchronized long processDue()
    {
        long result;
        do
        {
            DelayedTimer timer = head;
            if(timer == null)
                return 0L;
            long now = System.currentTimeMillis();
            result = timer.deadline - now;
            if(result <= 0L)
            {
                try
                {
                    timer.fire();
                }
                catch(SecurityException e) { }
                unschedule(timer);
                // Repeating timers are queued again at now plus their delay, measured from this
                // pass rather than the old deadline.
                if(timer.isRepeating())
                    schedule(timer, now + timer.getDelay());
                try
                {
                    // The one-millisecond wait releases the monitor, so other threads can schedule
                    // or unschedule between firings.
                    wait(1L);
                }
                catch(InterruptedException ex) { }
            }
        } while(result <= 0L);
        return result;
    }

    public synchronized void run()
    {
        try
        {
            while(running) 
            {
                // A result of 0 makes wait block until notify, so an empty queue sleeps until the
                // next schedule call.
                long timeout = processDue();
                try
                {
                    wait(timeout);
                }
                catch(InterruptedException ex) { }
            }
        }
        catch(ThreadDeath death)
        {
            running = false;
            for(DelayedTimer timer = head; timer != null; timer = timer.nextTimer);
            throw death;
        }
    }

}
