package app.console;

import static org.junit.Assert.*;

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
}
