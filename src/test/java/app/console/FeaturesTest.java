/*
 * Drives the console panel against a StandInDevice through its event handlers. Tests build a
 * console from applet-style parameters, feed it AWT events on the event thread, and then wait for
 * lines the device logs or for widget state to change. The static helpers check, click, parts,
 * waitFor and key wrap the dispatching and polling the tests repeat, and InputTest reuses waitFor.
 * Some tests work on a single widget instead (the video settings dialog, cursor names, an image
 * button, the image loader) and build it without a device. Tests that swap global state, such as
 * the message bundle or the java.vendor property, put it back in a finally block.
 */
package app.console;

import static app.console.StandInDevice.*;
import static org.junit.Assert.*;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Random;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.imageio.ImageIO;
import org.junit.Test;

/** The console features of the Options menu, the toolbar and the status row against the stand-in. */
public class FeaturesTest {

    /** Checks or unchecks a menu item of the console as a click does, on the event thread. */
    static void check(ServerConsolePanelBase console, CheckboxMenuItem item, boolean on) throws Exception {
        // invokeAndWait runs the state change and the handler call together on the event thread
        // and returns only after the handler has run, so the caller can assert right away. The
        // item event is built by hand because a programmatic setState fires no listener.
        EventQueue.invokeAndWait(() -> {
            item.setState(on);
            console.itemStateChanged(new ItemEvent(item, ItemEvent.ITEM_STATE_CHANGED, item,
                on ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
        });
    }

    /**
     * Sends an action with an empty command from the given source straight to the console's
     * listener, the way a toolbar button or plain menu item reaches it.
     */
    static void click(ServerConsolePanelBase console, Object source) throws Exception {
        EventQueue.invokeAndWait(() -> console.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, "")));
    }

    /**
     * Collects every component of the given type under c, depth first and including nested
     * containers, into found and returns that same list. The order follows getComponents, which
     * the tests rely on when they pick sliders by index.
     */
    static <T extends Component> List<T> parts(Container c, Class<T> type, List<T> found) {
        for (Component part : c.getComponents()) {
            if (type.isInstance(part)) found.add(type.cast(part));
            if (part instanceof Container) parts((Container) part, type, found);
        }
        return found;
    }

    /**
     * Polls the condition every 100 ms, at most 100 times (about ten seconds), then asserts it
     * once more, so a condition that never holds fails the test instead of hanging it.
     */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) Thread.sleep(100);
        assertTrue(condition.call());
    }

    /**
     * Feeds a press and then a release straight to the view's processEvent on the calling thread,
     * bypassing the event queue and keyboard focus.
     */
    static void key(ConsoleView view, int code, char c) {
        view.processEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, c));
        view.processEvent(new KeyEvent(view, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, c));
    }

    @Test
    public void videoSettingsRoundTrip() throws Exception {
        try (StandInDevice device = new StandInDevice()) {
            ServerConsolePanelBase console = device.console("-SESSION_ID", "SID123", "-VS_PERM_ADV", "yes").console;
            // The first full update marks a running session, and the menu is used only after it.
            device.await("full update");
            check(console, field(console, "videoSettingsItem"), true);
            device.await("video dialog open");
            VideoSettingsFrame vs = console.session.videoSettings;
            List<Scrollbar> sliders = parts(vs.dialog, Scrollbar.class, new ArrayList<>());
            waitFor(() -> sliders.get(0).getValue() == 64 && "640x480 60Hz".equals(vs.infoLabel.getText()));
            assertEquals(1344, sliders.get(4).getValue());
            // a display rectangle set by a script leaves the brightness alone
            RfbProtocol protocol = console.session.getOptions();
            // Sets a display rectangle through the protocol object as a script would, then redraws
            // the dialog from the protocol's geometry. The first slider must still read 64.
            protocol.setDisplayRect(5, 0, 640, 480);
            EventQueue.invokeAndWait(() -> vs.showSettings(protocol.geometry));
            assertEquals(64, sliders.get(0).getValue());
            // brightness slider moved, then Save
            VideoSettingsFrame.SettingControl brightness = (VideoSettingsFrame.SettingControl) vs.sliders.get(0);
            // Delivers a track move to 70 directly to the brightness control's listener. The
            // device should log code 0 with value 70, and after Save (code 10) the slider keeps
            // 70.
            EventQueue.invokeAndWait(() -> brightness.adjustmentValueChanged(new AdjustmentEvent(sliders.get(0),
                AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, 70)));
            device.await("video command code=0 value=70 \\(brightness\\)");
            EventQueue.invokeAndWait(() -> vs.clickListener.mouseClicked(new MouseEvent(vs.saveButton, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
            device.await("video command code=10 value=0 \\(save\\)");
            waitFor(() -> sliders.get(0).getValue() == 70);
            // a reset asks first; Cancel sends nothing, OK sends it
            for (String answer : new String[] {"Cancel", "OK"}) {
                // The click is posted with invokeLater rather than invokeAndWait, which leaves
                // this thread free to find the question window and answer it. The one-element
                // array lets the polling lambda hand the dialog it found back out.
                EventQueue.invokeLater(() -> vs.clickListener.mouseClicked(new MouseEvent(vs.resetAllButton, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
                MessageDialog[] ask = new MessageDialog[1];
                waitFor(() -> {
                    for (Window w : Window.getWindows()) if (w instanceof MessageDialog && w.isShowing()) ask[0] = (MessageDialog) w;
                    return ask[0] != null;
                });
                EventQueue.invokeAndWait(() -> ask[0].actionPerformed(new ActionEvent(ask[0], ActionEvent.ACTION_PERFORMED, answer)));
            }
            // The next video command the device logs is the reset, which shows the Cancel round
            // sent none. The brightness then falls back to 64.
            assertTrue(device.await("video command").contains("code=8 value=0 (reset all)"));
            waitFor(() -> sliders.get(0).getValue() == 64);
            check(console, field(console, "videoSettingsItem"), false);
            device.await("video dialog close");
        }
    }

    @Test
    public void chatInAndOut() throws Exception {
        try (StandInDevice device = new StandInDevice()) {
            ServerConsolePanelBase console = device.console("-SESSION_ID", "SID123").console;
            device.await("full update");
            ChatDialog chat = console.session.chat;
            // Builds the chat dialog on the event thread first, so the incoming lines below and
            // the lookups of its text area and input field all meet the same hidden dialog.
            EventQueue.invokeAndWait(chat::getDialog);   // built but hidden, so no thread builds it twice
            TextArea area = parts((Container) chat.getDialog(), TextArea.class, new ArrayList<>()).get(0);
            TextField input = parts((Container) chat.getDialog(), TextField.class, new ArrayList<>()).get(0);
            // Each line typed at the device lands in the chat area followed by a newline, and the
            // dialog shows itself.
            device.type("hello console");
            device.type("second line");
            waitFor(() -> chat.getDialog().isShowing() && area.getText().equals("hello console\nsecond line\n"));
            for (String line : new String[] {"first reply", "second reply"}) {
                EventQueue.invokeAndWait(() -> {
                    input.setText(line);
                    input.dispatchEvent(new ActionEvent(input, ActionEvent.ACTION_PERFORMED, line));
                });
                device.await("chat: " + System.getProperty("user.name") + "@.*\\(Stand-in KVM\\)=> " + line);
            }
            waitFor(() -> area.getText().endsWith("=> second reply\n"));
        }
    }

    @Test
    public void monitorModeAtStartBlocksKeys() throws Exception {
        // the menu toggle itself: InputTest.monitorOnlySendsNoInput
        try (StandInDevice device = new StandInDevice()) {
            ServerConsolePanelBase console = device.console("-SESSION_ID", "SID123", "-MONITOR_MODE", "yes").console;
            // Keys are fed only once the view has its connection, so a dropped key is due to the
            // mode and not to a view that is not ready yet.
            waitFor(() -> console.remoteView.connection != null);
            key(console.remoteView, KeyEvent.VK_A, 'a');              // key number 29, not sent
            check(console, field(console, "monitorOnlyItem"), false);
            key(console.remoteView, KeyEvent.VK_B, 'b');              // key number 47
            // The first key press the device logs must be that of b, which shows that a was
            // dropped while monitor mode was on.
            assertTrue(device.await("key press").endsWith("key press 47"));
        }
    }

    @Test
    public void exclusiveAccessAndPreferences() throws Exception {
        try (StandInDevice device = new StandInDevice()) {
            ServerConsolePanelBase console = device.console("-SESSION_ID", "SID123", "-EXCLUSIVE_PERM", "off").console;
            device.await("full update");
            CheckboxMenuItem exclusive = field(console, "exclusiveItem");
            ImageButton share = field(console, "shareModeButton");
            for (boolean on : new boolean[] {true, false}) {
                // Each toggle stores the exclusive preference and the device answers. The
                // share-mode button then shows frame 2 while exclusive and frame 0 once shared
                // again.
                check(console, exclusive, on);
                device.await("preference exclusive=" + (on ? "on" : "off"));
                // the share-mode indicator follows the device's 0xA1 answer: 2 exclusive (busy), 0 shared
                waitFor(() -> (int) field(share, "frameIndex") == (on ? 2 : 0));
            }
            // The local cursor entry is a submenu of check items. Choosing Crosshair by its label
            // stores rc.local_cursor.
            Menu cursors = field(console, "localCursorItem");
            for (int i = 0; i < cursors.getItemCount(); i++) {
                MenuItem item = cursors.getItem(i);
                if (item.getLabel().equals("Crosshair")) check(console, (CheckboxMenuItem) item, true);
            }
            device.await("preference rc.local_cursor=Crosshair");
        }
    }

    @Test
    public void scalingFullScreenAndScreenshot() throws Exception {
        try (StandInDevice device = new StandInDevice()) {
            AppletPanel panel = device.console("-SESSION_ID", "SID123");
            ServerConsolePanelBase console = panel.console;
            device.await("full update");
            assertEquals(SessionTest.WHITE, SessionTest.awaitPixel(panel, 10, 10, SessionTest.WHITE));
            String[] items = {"scale50Item", "scale25Item", "scale150Item", "scale100Item"};
            Dimension[] sizes = {new Dimension(320, 240), new Dimension(160, 120), new Dimension(960, 720), new Dimension(640, 480)};
            // Each scale item sets the view's preferred size to that share of 640x480, e.g. 50%
            // gives 320x240 and 150% gives 960x720. Ending at 100% leaves the view at full size
            // for the steps below.
            for (int i = 0; i < items.length; i++) {
                check(console, field(console, items[i]), true);
                assertEquals(sizes[i], console.remoteView.getPreferredSize());
            }
            // full screen fit: 640x480 on the 1280x1024 screen keeps the aspect ratio
            click(console, console.fullScreenButton);
            assertTrue(console.fullScreenFrame.isShowing());
            // The fit uses the smaller of the two ratios: 1280/640 = 2 and 1024/480 ≈ 2.13, so the
            // factor is 2 and the view becomes 1280x960, still 4:3.
            assertEquals(new Dimension(1280, 960), console.remoteView.getSize());
            // Toggling again disposes of the full-screen frame.
            EventQueue.invokeAndWait(console::toggleFullScreen);
            assertFalse(console.fullScreenFrame.isDisplayable());
            click(console, field(console, "screenshotItem"));
            // The screenshot item puts the desktop image on the system clipboard. Drawing it into
            // a 640x480 RGB buffer lets the test read the white pixel back.
            Image shot = (Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
            BufferedImage copy = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
            copy.getGraphics().drawImage(shot, 0, 0, null);
            assertEquals(640, shot.getWidth(null));
            assertEquals(SessionTest.WHITE, copy.getRGB(10, 10) & 0xFFFFFF);
        }
    }

    @Test
    public void statusLineTrafficAndLog() throws Exception {
        try (StandInDevice device = new StandInDevice()) {
            AppletPanel panel = device.console("-SESSION_ID", "SID123");
            ServerConsolePanelBase console = panel.console;
            // Once the first update is in, the status line shows the desktop size with the
            // console's own prefix.
            assertTrue(StandInDevice.awaitStatus(panel, "Desktop size is 640 x 480").endsWith("Console(Norm): Desktop size is 640 x 480"));
            TextLabel traffic = field(console, "statusLabel");
            // The traffic label shows an input rate and an output rate, each a whole number in B/s
            // or KB/s.
            waitFor(() -> traffic.getText().matches(" In: \\d+ (K?B/s) Out: \\d+ (K?B/s)"));
            Label line = console.outputPanel.label;
            // A click count of 2 on the status label opens the log window.
            EventQueue.invokeAndWait(() -> line.dispatchEvent(new MouseEvent(line, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false)));
            assertTrue(console.outputPanel.logFrame.isShowing());
        }
    }

    /** The limits the sliders rest on: +10 thumb, clock around the current value, vertical range from the device. */
    @Test
    public void videoSettingsLimits() throws Exception {
        Frame owner = new Frame();
        // Built with no device: the values are pushed in directly through showSettings on the
        // event thread, after getDialog has created the dialog.
        VideoSettingsFrame vs = new VideoSettingsFrame(owner, "", System.out, false, false, 2, true);
        StatsCounters values = new StatsCounters();
        values.brightness = 127;
        values.clock = 1344;
        values.maxVerticalOffset = 60;
        values.verticalOffset = 60;
        EventQueue.invokeAndWait(() -> {
            vs.getDialog();
            vs.showSettings(values);
        });
        List<Scrollbar> sliders = parts(vs.dialog, Scrollbar.class, new ArrayList<>());
        assertEquals(127, sliders.get(0).getValue());                  // brightness reaches its maximum 127
        assertEquals(1294, sliders.get(4).getMinimum());               // clock 1344 +- 50
        // 1404 is 1344 + 50 plus the thumb of 10, because an AWT Scrollbar's value can reach only
        // the maximum minus the visible amount.
        assertEquals(1404, sliders.get(4).getMaximum());
        assertEquals(60, sliders.get(7).getValue());                   // vertical offset up to the device's maximum
        // In the same way, a device maximum of 60 gives a slider maximum of 70.
        assertEquals(70, sliders.get(7).getMaximum());
        VideoSettingsFrame offsets = new VideoSettingsFrame(owner, "", System.out, false, false, 1, false);
        EventQueue.invokeAndWait(offsets::getDialog);
        assertEquals(2, parts(offsets.dialog, Scrollbar.class, new ArrayList<>()).size());   // VS_TYPE=offset
        owner.dispose();
    }

    /** A language that translates "Default": an unknown cursor name still falls back to the default cursor. */
    @Test
    public void defaultCursorInAnotherLanguage() throws Exception {
        // Swaps the static bundle of Messages by reflection for one that translates Default and
        // Crosshair. The old bundle goes back in finally, so later tests see the usual texts.
        java.lang.reflect.Field bundle = Messages.class.getDeclaredField("bundle");
        bundle.setAccessible(true);
        Object before = bundle.get(null);
        bundle.set(null, new ListResourceBundle() {
            protected Object[][] getContents() {
                return new Object[][] {{"Default", "Standard"}, {"Crosshair", "Fadenkreuz"}};
            }
        });
        try {
            // An unknown name and a null name must both fall back to the default entry, whose name
            // stays the untranslated Default.
            for (String name : new String[] {"Nope", null}) {
                CursorEntry current = new CursorManager(name).getCurrent();
                assertNotNull(current);
                assertEquals("Default", current.name);
            }
        } finally {
            bundle.set(null, before);
        }
    }

    /** Pressed, dragged off and released outside: no action, and the button is drawn normal again. */
    @Test
    public void buttonReleasedOutsideDoesNothing() throws Exception {
        ImageButton button = new ImageButton("Sync");
        button.setSize(40, 20);
        List<ActionEvent> fired = new ArrayList<>();
        button.addActionListener(fired::add);
        // The release at x=60 lies outside the 40-pixel width. After a fresh press, a release at
        // x=12 lies inside and fires exactly once.
        button.mousePressed(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, false));
        button.mouseExited(new MouseEvent(button, MouseEvent.MOUSE_EXITED, 0, 0, 60, 10, 0, false));
        button.mouseReleased(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, 0, 60, 10, 1, false));
        assertTrue(fired.isEmpty());
        assertEquals(ImageButton.STATE_NORMAL, (byte) field(button, "state"));
        // released inside, it acts
        button.mousePressed(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, false));
        button.mouseReleased(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, 0, 12, 10, 1, false));
        assertEquals(1, fired.size());
    }

    /** The class-path branch reads an image from a jar, whose entry stream gives its bytes in pieces. */
    @Test
    public void classpathImageFromJar() throws Exception {
        // Seeded random pixels make a PNG that barely compresses, large enough that the jar entry
        // stream hands the bytes over in several reads.
        BufferedImage noise = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int y = 0; y < 300; y++) for (int x = 0; x < 300; x++) noise.setRGB(x, y, random.nextInt());
        File jar = File.createTempFile("images", ".jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("noise.png"));
            ImageIO.write(noise, "png", out);
        }
        String vendor = System.getProperty("java.vendor");
        URL classes = ImageLoader.class.getProtectionDomain().getCodeSource().getLocation();
        // A new loader with the platform loader as parent loads its own copy of ImageLoader from
        // the test classes and the jar, so noise.png is found on that class path.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {classes, jar.toURI().toURL()}, ClassLoader.getPlatformClassLoader())) {
            Class<?> type = loader.loadClass("app.console.ImageLoader");
            Object images = type.getConstructor(URL.class).newInstance((URL) null);
            // The vendor property is changed only around the loadImage call and restored straight
            // after, and again in finally if the call throws.
            System.setProperty("java.vendor", "Netscape");
            Image image = (Image) type.getMethod("loadImage", String.class).invoke(images, "noise.png");
            System.setProperty("java.vendor", vendor);
            // MediaTracker waits up to ten seconds for the image and reports load errors. The last
            // pixel, 299,299, is right only if every byte was read.
            MediaTracker tracker = new MediaTracker(new java.awt.Canvas());
            tracker.addImage(image, 0);
            tracker.waitForAll(10000);
            assertFalse(tracker.isErrorAny());
            BufferedImage copy = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
            copy.getGraphics().drawImage(image, 0, 0, null);
            assertEquals(noise.getRGB(299, 299), copy.getRGB(299, 299));
        } finally {
            System.setProperty("java.vendor", vendor);
            jar.delete();
        }
    }
}
