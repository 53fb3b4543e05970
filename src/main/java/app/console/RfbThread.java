/*
 * Runs one remote framebuffer connection on its own thread. startConnection takes a single-permit
 * gate and starts the thread. run waits 500 ms, performs the handshake, reports the connection to
 * the console panel, releases the gate, and then reads and dispatches a message through the
 * subclass's readMessageType and handleMessage. Threads can be chained through parent and next,
 * sharing the parent's console, view, dialogs, mouse handlers and log. stopConnection takes the
 * same gate, so it waits until a pending handshake has finished or failed before stopping any
 * child and then this thread.
 */
package app.console;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.concurrent.Semaphore;

import nn.pp.rckbd.KeyboardEvent;
import nn.pp.rckbd.KeyboardListener;

// base class for protocol handling
public abstract class RfbThread extends Thread implements KeyboardListener {

    public static final boolean DEBUG = false;

    protected RfbThread parent;
    protected RfbThread next;

    protected ServerConsolePanelBase console;
    protected ConsoleView view;
    protected ChatDialog chat;
    protected TrafficStatus trafficStatus;
    protected VideoSettingsFrame videoSettings;
    protected MouseHandlerBase absoluteMouseHandler, relativeMouseHandler;
    protected PrintStream log;

    protected ConnectionSettings connectionSettings;
    protected RfbWriter writer;

    public boolean paused = false;

    /**
     * Single permit shared by startConnection, run and stopConnection; it is created in setup, so
     * a thread built with the no-argument constructor has no gate until setup has been called.
     */
    private Semaphore gate;

    public void togglePaused() {
        paused = !paused;
    }

    protected abstract ScreenView createRenderer();

    public abstract void updateDisplay();

    public void onStateChange(boolean exclusive) {
    }

    protected abstract void handshake() throws IOException;

    public RfbThread() {
    }

    public RfbThread(ServerConsolePanelBase console, ConsoleView view, ChatDialog chat, TrafficStatus trafficStatus, VideoSettingsFrame videoSettings,
                     MouseHandlerBase absoluteMouseHandler, MouseHandlerBase relativeMouseHandler, PrintStream log, ConnectionSettings connectionSettings) {
        this.setup(console, view, chat, trafficStatus, videoSettings, absoluteMouseHandler, relativeMouseHandler, log, connectionSettings);
    }

    /**
     * Copies every collaborator from the parent and links the two both ways, so a later
     * stopConnection on the parent stops this thread before the parent's own.
     */
    public RfbThread(RfbThread parent, ConnectionSettings connectionSettings) {
        this.setup(parent.console, parent.view, parent.chat, parent.trafficStatus, parent.videoSettings, parent.absoluteMouseHandler, parent.relativeMouseHandler, parent.log, connectionSettings);
        this.parent = parent;
        parent.next = this;
    }

    protected void setup(ServerConsolePanelBase console, ConsoleView view, ChatDialog chat, TrafficStatus trafficStatus, VideoSettingsFrame videoSettings, MouseHandlerBase absoluteMouseHandler, MouseHandlerBase relativeMouseHandler, PrintStream log, ConnectionSettings connectionSettings) {
        this.console = console;
        this.view = view;
        this.chat = chat;
        this.trafficStatus = trafficStatus;
        this.videoSettings = videoSettings;
        this.absoluteMouseHandler = absoluteMouseHandler;
        this.relativeMouseHandler = relativeMouseHandler;
        this.log = log;
        this.connectionSettings = connectionSettings;
        this.gate = new Semaphore(1);
    }

    public MouseHandlerBase getAbsoluteMouseHandler() {
        return absoluteMouseHandler;
    }

    public void onConnected() throws IOException {
    }

    public void onReady() throws IOException {
    }

    public void onBounds(int w, int h) {
    }

    public void onMessage(int length) throws IOException {
    }

    public void onTimestamp(Date now) throws IOException {
    }

    public void onIdle() throws IOException {
    }

    /**
     * The permit taken here is not given back in this method; run releases it once the handshake
     * has succeeded or failed, so a concurrent stopConnection blocks until then. An already open
     * writer is first closed through stopThread.
     */
    public void startConnection() {
        gate.acquireUninterruptibly();
        if (writer.isOpen()) {
            this.stopThread();
        }
        this.start();
    }

    public void stopConnection() {
        // Waits for the gate, then stops the chain from its far end: the child and its own
        // children first, then this thread.
        gate.acquireUninterruptibly();
        if (next != null) {
            next.stopConnection();
        }
        this.stopThread();
        gate.release();
    }

    /**
     * The writer is closed and dropped first; the thread then gets 500 ms to finish, and if it is
     * still alive it is stopped forcibly and the parent, if any, redraws its display.
     */
    protected void stopThread() {
        if ((this.writer != null) && (this.writer.isOpen())) {
            this.writer.close();
            this.writer = null;
        }
        try {
            this.join(500);
            if (this.isAlive()) {
                System.out.println("Frame: cleanup: thread " + this + "still alive, killing forcefully!");
                this.stop();
                if (this.parent != null) {
                    this.parent.updateDisplay();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected String getProtocolName() {
        return "RFB";
    }

    public void run() {
        try {
            Thread.sleep(500);
            this.handshake();
            console.onConnected(this);
        } catch (Exception ex) {
            this.reportError(Messages.translate("unable to connect!"), ex);
            ex.printStackTrace();
            // A handshake failure whose text contains this phrase marks the console as exclusively
            // held before the console hears of the disconnection.
            if (ex.toString().indexOf("exclusive access active") != -1) {
                console.setExclusiveState(true);
            }
            console.onDisconnected(this);
            this.release();
            return;
        } finally {
            // Runs after a successful handshake and after the early return alike, giving back the
            // permit taken by startConnection.
            gate.release();
        }

        try {
            this.updateDisplay();
            this.handleMessage(this.readMessageType());
        } catch (Exception ex) {
            ex.printStackTrace();
            this.reportError(Messages.translate("terminated!"), ex);
            return;
        } finally {
            // Runs on normal and error exits alike: close the writer, report disconnection, let
            // the subclass clean up.
            if (this.writer != null) {
                this.writer.close();
            }
            console.onDisconnected(this);
            this.onFinish();
        }
    }

    protected abstract void onFinish();

    private void reportError(String prefix, Exception ex) {
        // With a message, two lines are logged: the full exception, then the prefix with the
        // message; without one, only a single line with the prefix and the exception's toString is
        // printed, e.g. "RFB: <prefix> java.io.EOFException!".
        String message = ex.getMessage();
        if (null != message) {
            log.println(getProtocolName() + ": " + Messages.translate("error") + ": " + ex);
        }
        log.println(getProtocolName() + ": " + prefix + " " + (message != null ? message : ex.toString()) + "!");
    }

    protected abstract void release();

    protected abstract int readMessageType() throws IOException;

    protected abstract void handleMessage(int code);

    /**
     * Keyboard events are forwarded as raw key codes; a write failure is logged here rather than
     * thrown back to the keyboard event source.
     */
    public void fired(KeyboardEvent evt) {
        try {
            writeKeyCode(evt.keycode);
        } catch (IOException e) {
            log.println(Messages.translate("Can't write keycode:") + ' ' + e);
        }
    }

    protected abstract void writeKeyCode(int code) throws IOException;

    protected abstract void writeShort(short value) throws IOException;
} // RfbThread
