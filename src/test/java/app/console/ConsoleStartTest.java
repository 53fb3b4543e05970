package app.console;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import org.junit.Test;

/** The standalone start with no device to connect to, and closing the console after it. */
public class ConsoleStartTest {

    /** Nothing listens on port 1, so the console opens but cannot connect. */
    static AppletPanel start() throws Exception {
        RemoteConsoleApplication app = new RemoteConsoleApplication(new String[] {
            "-HOST", "127.0.0.1", "-PORT", "1", "-username", "admin", "-password", "secret"});
        new EventFrame().add(app.getRemoteConsole());
        app.runRemoteConsole(true);
        return app.remoteConsole;
    }

    @Test
    public void startWithoutDeviceShowsError() throws Exception {
        AppletPanel panel = start();
        try {
            assertEquals("Unable to load protocol handler!", panel.console.outputPanel.label.getText());
        } finally {
            panel.frame.dispose();
        }
    }

    /** What closing the frame does before the standalone program exits. */
    @Test
    public void closeAfterFailedConnection() throws Exception {
        AppletPanel panel = start();
        panel.frame.closeConsole();
        assertFalse(panel.frame.isShowing());
    }

    /** The remote cursor display switched before any connection has brought a renderer. */
    @Test
    public void remoteCursorBeforeConnection() throws Exception {
        AppletPanel panel = start();
        try {
            EventQueue.invokeAndWait(() -> panel.console.remoteView.setShowCursor(true));
            assertTrue(panel.console.remoteView.showRemoteCursor);
        } finally {
            panel.frame.dispose();
        }
    }

    /** Closing shuts the timer thread down, also while it waits with no timer pending. */
    @Test
    public void schedulerStopsWhenIdle() throws Exception {
        TaskScheduler.shutdown();
        TaskScheduler scheduler = TaskScheduler.getInstance();
        for (int i = 0; i < 100 && scheduler.getState() != Thread.State.WAITING; i++) Thread.sleep(50);
        TaskScheduler.shutdown();
        scheduler.join(5000);
        assertFalse(scheduler.isAlive());
    }
}
