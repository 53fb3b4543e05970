/*
 * Base thread that drives MspProtocol for one device. open starts the protocol, then this thread,
 * whose run blocks in processMessages. close stops the thread, then disconnects the protocol.
 * stopped tells a requested stop apart from the remote side ending the loop. Subclasses supply
 * initDevice and closeDevice.
 */
package app.cyrovex;

import java.io.PrintStream;

import app.console.ConnectionSettings;

abstract class MessageThread extends Thread {
    ConnectionSettings context;
    DriveRedirectPanel panel;
    CdDevice device;
    MspProtocol handler; 
    PrintStream log;
    boolean writeSupport = false;
    /**
     * Volatile because stopThread reads it from another thread while run clears it.
     */
    volatile boolean running;
    boolean stopped = false;

    MessageThread (ConnectionSettings context, DriveRedirectPanel panel, CdDevice device, PrintStream log, int modeFlag) {
        this.context = context;
        this.panel = panel;
        this.device = device;
        this.log = log;

        handler = new MspProtocol (context, log, device, modeFlag);
    }

    /**
     * Static, so calls made from this class bind to this empty version even in a RedirectThread,
     * whose own logMessage only hides it.
     */
    static void logMessage (String message) {
        
    }
    
    abstract void initDevice () throws Exception;
    abstract void closeDevice ();

    /**
     * The protocol starts before the thread, so processMessages runs on a started handler. If
     * handler.start throws, the thread never starts.
     */
    protected void open () throws Exception {
        handler.start (writeSupport);
        startThread ();
    }

    /**
     * Errors from the final disconnect are swallowed, so closing always runs to the end.
     */
    protected void close () {
        stopThread (); 
        try {
            handler.disconnect (false);
        } catch (Exception e) {
            // just ignore this...
        }
    }

    void startThread () {
        logMessage ("Starting message processing thread.");
        stopped = false;
        running = true;
        start ();
    }
    
    /**
     * stopped is set before the disconnect so that run reports the ending as requested. The
     * disconnect lets processMessages end, and the thread then gets one second before being
     * force-stopped.
     */
    void stopThread () {
        logMessage ("Stopping message processing thread.");
        stopped = true;
        handler.disconnect (true);
        if (running) {
            try {
                this.join (1000);

                if (this.isAlive ()) {
                    System.out.println ("Frame: cleanup: thread " + this + "still alive, killing forcefully!");
                    this.stop ();
                }
            } catch (Exception e) {
                e.printStackTrace ();
            }
            logMessage ("message processing thread finished.");
        }
        running = false;
    }

    public void run () {

        running = true;
        logMessage ("message processing thread started.");
        try {
            handler.processMessages ();
        } catch (Exception e) {
            log.println (e.getMessage ());
            running = false;
            // The argument is true only when the loop ended without stopThread.
            // CyroVexSession runs without a panel.
            if (panel != null) panel.onRemoteDisconnect(!stopped);
        }
        logMessage ("message processing thread finishing.");
    }

}
