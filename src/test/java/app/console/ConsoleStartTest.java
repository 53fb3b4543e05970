package app.console;

import static org.junit.Assert.*;

import org.junit.Test;

/** The standalone start builds the console frame from command-line parameters. */
public class ConsoleStartTest {

    @Test
    public void frameAndConsoleFromCommandLine() throws Exception {
        // Nothing listens on this port, so the console opens but cannot connect.
        RemoteConsoleApplication app = new RemoteConsoleApplication(new String[] {
            "-HOST", "127.0.0.1", "-PORT", "1", "-username", "admin", "-password", "secret"});
        new EventFrame().add(app.getRemoteConsole());
        app.runRemoteConsole(true);
        AppletPanel panel = app.remoteConsole;
        try {
            assertTrue(panel.frame.isShowing());
            assertTrue(panel.frame.getTitle().contains("KVM Console - 127.0.0.1"));
            assertTrue(panel.console instanceof ExtendedConsolePanel);
            assertEquals(1, panel.console.getConnectionOptions().primaryPort);
            assertEquals("Unable to load protocol handler!", panel.console.outputPanel.label.getText());
        } finally {
            panel.frame.dispose();
        }
    }
}
