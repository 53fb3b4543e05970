/*
 * Starts a RemoteConsoleApplet subclass inside Host, which plays both the applet's stub and its
 * context, against one StandInDevice opened once for the whole class. Host runs init on its own
 * thread, waits for it, then calls start; parameters come from name-value pairs and shown
 * documents are recorded. Each connecting test first takes its own connection number from the
 * device log, then checks the embedded console, the InFrame console with its colour, logo link and
 * close URL, the scripting API's key and pointer events, and the error label for a missing
 * parameter.
 */
package app.console;

import static org.junit.Assert.*;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The applet start in a small applet host (embedded and InFrame) and the ConsoleApplet scripting API. */
@SuppressWarnings("removal")
public class AppletStartTest {

    /**
     * Shared by all tests; the tests tell their sessions apart by the connection number in the
     * device's log lines.
     */
    static StandInDevice device;

    @BeforeClass
    public static void startDevice() throws Exception {
        // MouseEvent's class set-up takes the AWT lock: done on the applet's init thread while the X
        // thread delivers a pointer-crossing event into the shown window, the two deadlock.
        Class.forName("java.awt.event.MouseEvent");
        // Opened once here and closed in stopDevice, so every Host's code base points at this one
        // port.
        device = new StandInDevice();
    }

    @AfterClass
    public static void stopDevice() {
        // Runs after the last test, when no console still needs the device.
        device.close();
    }

    /** Each connecting test takes its own connection's first line from the device; gives its number. */
    static String connection() throws InterruptedException {
        // await returns the matching log line, and the replacement keeps only its first run of
        // digits; for example, "RFB connection 3: from ..." becomes "3".
        return device.await("RFB connection \\d+:").replaceAll("\\D*(\\d+).*", "$1");
    }

    /** The browser's part: parameters (case-insensitive), code base at the device, shown documents recorded. */
    static class Host implements AppletStub, AppletContext {
        /**
         * Case-insensitive order makes "InFrame" and "INFRAME" the same key, so the applet finds a
         * parameter however it spells the name.
         */
        final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        /**
         * A copy-on-write list lets showDocument add entries from whichever thread calls it while
         * the test thread reads them.
         */
        final List<String> shown = new CopyOnWriteArrayList<>();
        final Frame browser = new Frame();
        final TestApplet applet = new TestApplet();
        Throwable initEnd;

        /**
         * Takes alternating names and values; an odd count throws at nameValues[i + 1].
         */
        Host(String... nameValues) throws Exception {
            for (int i = 0; i < nameValues.length; i += 2) params.put(nameValues[i], nameValues[i + 1]);
            // The stub is set before init so that getParameter and getCodeBase answer during init.
            applet.setStub(this);
            browser.add(applet);
            browser.setSize(820, 620);
            browser.setVisible(true);
            // Runs init on its own thread so that an error that stops the thread is recorded in
            // initEnd instead of failing the test; join also makes that write visible to the test
            // thread.
            Thread init = new Thread(() -> {
                try {
                    applet.init();
                } catch (Throwable t) {
                    initEnd = t; // parameterError stops this thread with ThreadDeath
                }
            });
            init.start();
            init.join();
            // start is only called once init has returned or ended with an error.
            applet.start();
        }

        public boolean isActive() { return true; }
        public URL getDocumentBase() { return getCodeBase(); }
        public URL getCodeBase() {
            try {
                return new URL("http://127.0.0.1:" + device.port + "/");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        public String getParameter(String name) { return params.get(name); }
        public AppletContext getAppletContext() { return this; }
        public void appletResize(int width, int height) { }
        public AudioClip getAudioClip(URL url) { return null; }
        public Image getImage(URL url) { return null; }
        public Applet getApplet(String name) { return null; }
        public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
        public void showDocument(URL url) { shown.add(url.toString()); }
        /**
         * Records the URL and the target separated by one space, the form the InFrame test
         * compares against.
         */
        public void showDocument(URL url, String target) { shown.add(url + " " + target); }
        public void showStatus(String status) { }
        public void setStream(String key, InputStream stream) { }
        public InputStream getStream(String key) { return null; }
        public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
    }

    /** Records what the applet reports: the connected state and the request to close the browser window. */
    static class TestApplet extends RemoteConsoleApplet {
        /**
         * Volatile because the applet's threads set these flags while the test thread polls them.
         */
        volatile boolean connectedSeen, closeRequested;

        public void setConnected(boolean b) {
            // OR-ing keeps the flag true once any connect has been reported, even if a later call
            // reports a disconnect.
            connectedSeen |= b;
            super.setConnected(b);
        }

        public void closeWindow() {
            closeRequested = true;
            super.closeWindow();
        }
    }

    @Test
    public void embeddedConsoleConnects() throws Exception {
        Host host = new Host("username", "admin", "password", "secret");
        try {
            // In the embedded mode the panel is the applet's first child and holds the console
            // itself, with no frame of its own.
            AppletPanel panel = (AppletPanel) host.applet.getComponent(0);
            assertNull(panel.frame);
            assertTrue(panel.console.isShowing());
            assertSame(panel, panel.console.getParent());
            connection();
            // The device reports a 640 x 480 desktop, so the status line shows that size once the
            // session is up.
            assertTrue(StandInDevice.awaitStatus(panel, "640 x 480").contains("Desktop size is 640 x 480"));
        } finally {
            // The applet is destroyed before the browser frame that holds it is disposed.
            host.applet.destroy();
            host.browser.dispose();
        }
    }

    @Test
    public void inFrameConsoleOpensAndClosesToOnCloseUrl() throws Exception {
        Host host = new Host("InFrame", "yes", "LANGUAGE", "en", "username", "admin", "password", "secret",
            "bgcolor", "#336699", "logourl", "http://127.0.0.1/about.html",
            "OnCloseURL", "logout.html", "OnCloseURLTarget", "_top");
        // consolePanel is not visible to the test, so the frame is read through the field helper.
        ConsoleFrame frame = StandInDevice.<AppletPanel>field(host.applet, "consolePanel").frame;
        try {
            assertTrue(frame.isShowing());
            assertEquals(0, host.applet.getComponentCount());
            String id = connection();
            // Polls for up to about 10 seconds, 100 tries of 100 ms, for the connected state.
            for (int i = 0; i < 100 && !host.applet.connectedSeen; i++) Thread.sleep(100);
            assertTrue(host.applet.connectedSeen);
            BufferedImage area = new BufferedImage(400, 120, BufferedImage.TYPE_INT_RGB);
            host.applet.setSize(400, 120);
            host.applet.paint(area.getGraphics());
            // The applet area is painted in the bgcolor #336699; the mask drops the alpha byte
            // before comparing.
            assertEquals(0x336699, area.getRGB(5, 5) & 0xFFFFFF);
            // A click inside the painted area opens the logo URL, which is recorded with target
            // _top.
            host.applet.dispatchEvent(new MouseEvent(host.applet, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
            assertEquals("http://127.0.0.1/about.html _top", host.shown.get(0));

            // Dispatching WINDOW_CLOSING directly runs the close handling at once: the frame
            // hides, the OnCloseURL is shown second, closeWindow is requested and the device logs
            // the connection as closed.
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            assertFalse(frame.isShowing());
            assertEquals("http://127.0.0.1:" + device.port + "/logout.html _top", host.shown.get(1));
            assertTrue(host.applet.closeRequested);
            device.await("connection " + id + " closed");
        } finally {
            if (frame != null) frame.dispose();
            host.browser.dispose();
        }
    }

    @Test
    public void consoleAppletSendsKeyAndPointer() throws Exception {
        ConsoleApplet api = new ConsoleApplet(new String[] {
            "-HOST", "127.0.0.1", "-PORT", "" + device.port, "-username", "admin", "-password", "secret"});
        new EventFrame().add(api.getRemoteConsole());
        api.runRemoteConsole(true);
        try {
            connection();
            // Waits up to about 10 seconds for the framebuffer size, which arrives with the
            // server's desktop description.
            for (int i = 0; i < 100 && api.getFramebufferInfo().getSize() == null; i++) Thread.sleep(100);
            // One call sends both a press and a release of key 30, as the two awaited log lines
            // show.
            api.sendKeyEvent(30);
            device.await("key press 30");
            device.await("key release 30");
            api.sendPointerEvent(true, 100, 80, 0, 1);
            device.await("pointer f=1 x=100 y=80 p4=0 p5=1");
            assertEquals(640, api.getFramebufferInfo().getSize().width);
        } finally {
            // Closing through the console frame ends the session even when an assertion has
            // failed.
            api.remoteConsole.frame.closeConsole();
        }
    }

    @Test
    public void missingRequiredParameterShowsFatalError() throws Exception {
        Host host = new Host("username", "admin", "password", "secret", "NORBOX", "ipv4");
        try {
            // With NORBOX set to ipv4, the missing NORBOX_IPV4TARGET parameter ends init with
            // ThreadDeath, and the applet shows the message in a Label.
            assertTrue(host.initEnd instanceof ThreadDeath);
            assertEquals("Fatal Error: Required Applet parameter \"NORBOX_IPV4TARGET\" not found",
                ((Label) host.applet.getComponent(0)).getText());
        } finally {
            host.browser.dispose();
        }
    }
}
