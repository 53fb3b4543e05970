package app.console;

import static app.console.StandInDevice.*;
import static java.awt.event.MouseEvent.*;
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import nn.pp.rckbd.KbdFactory;
import nn.pp.rckbd.KeyDef;
import nn.pp.rckbd.KeyEventHandler;
import nn.pp.rcsoftkbd.SoftKbdImpl;
import org.junit.Test;

/** Keyboard, hotkey, soft-keyboard and mouse input through the console to the stand-in device. */
public class InputTest {

    /** The next n device lines that match, joined with "|". */
    static String lines(StandInDevice device, String regex, int n) throws InterruptedException {
        List<String> found = new ArrayList<>();
        // Each await consumes the next matching line, so n calls give n lines in the order the
        // device logged them.
        for (int i = 0; i < n; i++) found.add(device.await(regex));
        return String.join("|", found);
    }

    /** The next n key messages, e.g. "+41 +34 -34 -41" (+ press, - release). */
    static String keys(StandInDevice device, int n) throws InterruptedException {
        // A press of key 41 becomes +41 and its release -41, with the entries separated by spaces.
        return lines(device, "^key ", n).replace("key press ", "+").replace("key release ", "-").replace('|', ' ');
    }

    static ServerConsolePanelBase console(StandInDevice device, String... parameters) throws Exception {
        // Every console here gets SESSION_ID SID123 and USE_IIP yes, with the test's own
        // parameters appended. Waiting for the encodings line ensures the session is set up before
        // any input is sent.
        List<String> all = new ArrayList<>(List.of("-SESSION_ID", "SID123", "-USE_IIP", "yes"));
        Collections.addAll(all, parameters);
        ServerConsolePanelBase console = device.console(all.toArray(new String[0])).console;
        device.await("encodings");
        return console;
    }

    static void send(Component target, AWTEvent e) throws Exception {
        EventQueue.invokeAndWait(() -> {
            // ConsoleView events go straight to processEvent, skipping focus and the view's own
            // event enabling. Other components get a normal dispatchEvent. Both run on the event
            // thread and return when the handler is done.
            if (target instanceof ConsoleView) ((ConsoleView) target).processEvent(e);
            else target.dispatchEvent(e);
        });
    }

    static void key(ConsoleView view, int id, int vk, char c) throws Exception {
        send(view, new KeyEvent(view, id, 0, 0, vk, c, KeyEvent.KEY_LOCATION_STANDARD));
    }

    /** Types the text into the view as AWT reports it; capitals are typed with Shift. */
    static void type(ConsoleView view, String text) throws Exception {
        for (char c : text.toCharArray()) {
            // For "H" this sends Shift press, H press, H release, Shift release. The key code
            // comes from getExtendedKeyCodeForChar, and the console's keyboard mapping turns it
            // into a key number.
            boolean shift = Character.isUpperCase(c);
            if (shift) key(view, KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
            key(view, KeyEvent.KEY_PRESSED, KeyEvent.getExtendedKeyCodeForChar(c), c);
            key(view, KeyEvent.KEY_RELEASED, KeyEvent.getExtendedKeyCodeForChar(c), c);
            if (shift) key(view, KeyEvent.KEY_RELEASED, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
        }
    }

    static void mouse(Component view, int id, int x, int y, int button) throws Exception {
        send(view, new MouseEvent(view, id, 0, 0, x, y, 1, false, button));
    }

    /** The item at the path in the console's Options menu. */
    static MenuItem item(ServerConsolePanelBase console, String... path) throws Exception {
        // Walks the Options menu one label at a time. Each step needs the current item to be a
        // Menu, and the assertion message names the label that was not found.
        MenuItem item = (Menu) field(console, "optionsMenu");
        for (String label : path) {
            Menu menu = (Menu) item;
            item = null;
            for (int i = 0; i < menu.getItemCount(); i++) {
                if (menu.getItem(i).getLabel().equals(label)) item = menu.getItem(i);
            }
            assertNotNull(label, item);
        }
        return item;
    }

    /** Chooses a menu item as a click does; a check item flips its state first. */
    static void choose(MenuItem item) throws Exception {
        EventQueue.invokeAndWait(() -> {
            if (item instanceof CheckboxMenuItem) {
                CheckboxMenuItem check = (CheckboxMenuItem) item;
                // The state is flipped first, and the event carries 1 (SELECTED) or 2 (DESELECTED)
                // to match it, as a real click on a check item would.
                check.setState(!check.getState());
                item.dispatchEvent(new ItemEvent(check, ItemEvent.ITEM_STATE_CHANGED, item, check.getState() ? 1 : 2));
            } else {
                item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getLabel()));
            }
        });
    }

    static void click(Button button) throws Exception {
        send(button, new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
    }

    /** Clicks the button, which asks first, and answers the question with OK or Cancel. */
    static void confirm(Button button, String answer) throws Exception {
        // The click is posted rather than waited on. This thread then polls up to ten seconds for
        // a showing MessageDialog and sends it the chosen answer as the action command.
        EventQueue.invokeLater(() -> button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "")));
        MessageDialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) if (w instanceof MessageDialog && w.isShowing()) dialog = (MessageDialog) w;
        }
        MessageDialog shown = dialog;
        EventQueue.invokeAndWait(() -> shown.actionPerformed(new ActionEvent(shown, 0, answer)));
    }

    @Test
    public void typingSendsKeyNumbersOfTheLocalKeyboard() throws Exception {
        try (StandInDevice device = new StandInDevice()) {
            ServerConsolePanelBase console = console(device);
            // With the default mapping, "Hi yz" gives Shift 41 around H 34, then i 22, space 56, y
            // 20 and z 43.
            type(console.remoteView, "Hi yz");
            assertEquals("+41 +34 -34 -41 +22 -22 +56 -56 +20 -20 +43 -43", keys(device, 12));
            choose(item(console, "Local Keyboard", Locale.GERMANY.getDisplayName()));
            device.await("preference localkbd_mapping=de_DE");
            // Once the German mapping has been chosen and saved, the y and z keys come out
            // swapped: y as 43, z as 20.
            type(console.remoteView, "yz");
            assertEquals("+43 -43 +20 -20", keys(device, 4));
        }
    }

    @Test
    public void monitorOnlySendsNoInput() throws Exception {
        try (StandInDevice device = new StandInDevice()) {
            ServerConsolePanelBase console = console(device);
            // Key a and the move to 5,5 happen while Monitor Only is on. The first three key or
            // pointer lines are therefore those of b and of the move to 7,7.
            choose(item(console, "Monitor Only"));
            type(console.remoteView, "a");
            mouse(console.remoteView, MOUSE_MOVED, 5, 5, 0);
            choose(item(console, "Monitor Only"));
            type(console.remoteView, "b");
            mouse(console.remoteView, MOUSE_MOVED, 7, 7, 0);
            assertEquals("key press 47|key release 47|pointer f=1 x=7 y=7 p4=0 p5=0", lines(device, "^key|^pointer", 3));
        }
    }

    @Test
    public void hotkeysSendTheirCodesInOrder() throws Exception {
        try (StandInDevice device = new StandInDevice()) {
            // Each hotkey code is a hex list: 36 37 4e are keys 54, 55 and 78, pressed in order
            // and released in reverse. kvm 2 asks for a port switch, and the label beginning with
            // confirm makes that button ask first.
            ServerConsolePanelBase console = console(device, "-SUN_KEY", "yes",
                "-hotkey_0", "Ctrl+Alt+Delete", "-hotkeycode_0", "36 37 4e",
                "-hotkey_1", "confirm Ctrl+Esc", "-hotkeycode_1", "36 3b",
                "-hotkey_2", "Port 2", "-hotkeycode_2", "kvm 2",
                "-hotkey_3", "Seq", "-hotkeycode_3", "29 1e f3 30 f1 2e f2 f0 20");
            choose(item(console, "Hotkeys", "Ctrl+Alt+Delete"));
            assertEquals("+54 +55 +78 -78 -55 -54", keys(device, 6));
            click(button(console, "Ctrl+Alt+Delete"));
            assertEquals("+54 +55 +78 -78 -55 -54", keys(device, 6));
            // f3 releases the last key, f1 all, f2 waits, f0 does nothing; the buttons know no f3
            choose(item(console, "Hotkeys", "Seq"));
            // Seq from the menu: +41 +30, then f3 gives -30, then +48, f1 gives -48 -41, +46, f2
            // and f0 add no key, +32, and the end releases -32 -46.
            assertEquals("+41 +30 -30 +48 -48 -41 +46 +32 -32 -46", keys(device, 10));
            click(button(console, "Seq"));
            // The button path skips f3, so 30 stays down until f1 releases 48, 30 and 41 in
            // reverse order.
            assertEquals("+41 +30 +48 -48 -30 -41 +46 +32 -32 -46", keys(device, 10));
            choose(item(console, "KVM keys", "Port 2"));
            click(button(console, "Port 2"));
            // The menu item and the button each send one port switch.
            assertEquals("kvm port switch 2|kvm port switch 2", lines(device, "kvm port", 2));
            // Cancel must send nothing: the next keys the device logs are those of Stop+A.
            confirm(button(console, "Ctrl+Esc"), "Cancel");
            // Stop+A is "74 f0 1d"; pc104 has no key 0x74, so only the A reaches the device
            click(button(console, "Stop+A"));
            assertEquals("+29 -29", keys(device, 2));
            confirm(button(console, "Ctrl+Esc"), "OK");
            // OK sends 36 3b, that is keys 54 and 59.
            assertEquals("+54 +59 -59 -54", keys(device, 4));
        }
    }

    static void click(SoftKbdImpl kbd, int keynr) throws Exception {
        for (KeyDef d : KbdFactory.getInstance().getKbdLayout("pc104").getKeyDefs()) {
            if (d.keynr != keynr) continue;
            // Aims 5 pixels into the key's cell. The loop does not stop at the first match, so
            // every definition with that key number is clicked.
            int x = d.pos_x * SoftKbdImpl.CELL_WIDTH + 5, y = d.pos_y * SoftKbdImpl.CELL_HEIGHT + 5;
            mouse(kbd, MOUSE_MOVED, x, y, 0);
            mouse(kbd, MOUSE_PRESSED, x, y, 1);
            mouse(kbd, MOUSE_RELEASED, x, y, 1);
        }
    }

    @Test
    public void softKeyboardSendsClickedKeys() throws Exception {
        try (StandInDevice device = new StandInDevice()) {
            ServerConsolePanelBase console = console(device);
            choose(item(console, "Soft Keyboard", "Show"));
            SoftKbdImpl kbd = (SoftKbdImpl) field(console, "softKeyboard");
            assertTrue(kbd.isShowing());
            click(kbd, 29);
            // A click on key 29 sends its press and release together.
            assertEquals("+29 -29", keys(device, 2));
            choose(item(console, "Soft Keyboard", "Mapping", Locale.GERMANY.getDisplayName()));
            device.await("preference softkbd_mapping=de_DE");
            // Under the German mapping, key 41 stays down after its click and is released only
            // after the next key, 43, giving +41 +43 -43 -41.
            click(kbd, 41);
            click(kbd, 43);
            assertEquals("+41 +43 -43 -41", keys(device, 4));
        }
    }

    @Test
    public void mouseMovesClicksWheelAndSyncs() throws Exception {
        try (StandInDevice device = new StandInDevice()) {
            // Alt+F12 is set as the mouse sync hotkey, with the codes 37 47.
            ServerConsolePanelBase console = console(device, "-MOUSESYNC_KEY", "Alt+F12", "-MOUSESYNC_KEYCODE", "37 47");
            ConsoleView view = console.remoteView;
            choose(item(console, "Scaling", "50%"));
            // At 50% scaling, the view point 50,40 is 100,80 on the device.
            mouse(view, MOUSE_MOVED, 50, 40, 0);
            mouse(view, MOUSE_PRESSED, 50, 40, 3);
            mouse(view, MOUSE_RELEASED, 50, 40, 3);
            send(view, new MouseWheelEvent(view, MOUSE_WHEEL, 0, 0, 50, 40, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
            EventQueue.invokeAndWait(() -> console.actionPerformed(new ActionEvent(console.syncButton, 0, null)));
            choose(item(console, "Mouse Handling", "Fast Sync (Alt+F12)"));
            choose(item(console, "Mouse Handling", "Intelligent Sync"));
            key(view, KeyEvent.KEY_PRESSED, KeyEvent.VK_ALT, KeyEvent.CHAR_UNDEFINED);
            key(view, KeyEvent.KEY_PRESSED, KeyEvent.VK_F12, KeyEvent.CHAR_UNDEFINED);
            // Expected in order: the move, the right-button press with 4 in the last field and its
            // release, and the wheel step with 1 in the p4 field. These are followed by the sync
            // and pointer lines from the sync button, the two Mouse Handling choices and the
            // Alt+F12 hotkey.
            assertEquals("pointer f=1 x=100 y=80 p4=0 p5=0|pointer f=1 x=100 y=80 p4=0 p5=4|pointer f=1 x=100 y=80 p4=0 p5=0"
                + "|pointer f=0 x=0 y=0 p4=1 p5=0|mouse sync 0|mouse sync 2|mouse sync 1|pointer f=1 x=100 y=80 p4=0 p5=0"
                + "|mouse sync 2", lines(device, "^pointer|^mouse sync", 9));
            // The hotkey's keys are released, so the single-mouse part starts with no keys held.
            key(view, KeyEvent.KEY_RELEASED, KeyEvent.VK_F12, KeyEvent.CHAR_UNDEFINED);
            key(view, KeyEvent.KEY_RELEASED, KeyEvent.VK_ALT, KeyEvent.CHAR_UNDEFINED);

            // single mouse: a click grabs the pointer, moves go relative, the sync hotkey lets go
            EventQueue.invokeAndWait(() -> console.actionPerformed(new ActionEvent(console.mouseModeButton, 0, null)));
            device.await("preference exclusive_mouse=yes");
            // The click grabs the pointer, and moves are then read as offsets from the relative
            // handler's centre point.
            mouse(view, MOUSE_PRESSED, 10, 10, 1);
            mouse(view, MOUSE_RELEASED, 10, 10, 1);
            Point centre = (Point) field(console.relativeMouseHandler, "centre");
            mouse(view, MOUSE_MOVED, centre.x + 6, centre.y - 4, 0);
            key(view, KeyEvent.KEY_PRESSED, KeyEvent.VK_ALT, KeyEvent.CHAR_UNDEFINED);
            key(view, KeyEvent.KEY_PRESSED, KeyEvent.VK_F12, KeyEvent.CHAR_UNDEFINED);
            mouse(view, MOUSE_MOVED, centre.x + 9, centre.y, 0);
            EventQueue.invokeAndWait(() -> console.actionPerformed(new ActionEvent(console.mouseModeButton, 0, null)));
            // The move of +6,-4 from the centre is doubled by the 50% scaling to 12,-8. The
            // Alt+F12 hotkey then yields mouse sync 2, and switching the mode back stores
            // exclusive_mouse=no.
            assertEquals("pointer f=0 x=12 y=-8 p4=0 p5=0|mouse sync 2", lines(device, "^pointer|^mouse sync", 2));
            device.await("preference exclusive_mouse=no");
        }
    }

    /** Rules of the key handler and factory: Ctrl hold-back and AltGr, lock keys, layouts, focus loss. */
    @Test
    public void modifierLockAndLayoutRules() throws Exception {
        // No device here. The listener records each press as 8000 hex plus the code, e.g. 8036 for
        // key 54 (0x36), and each release as the bare code.
        KeyEventHandler handler = new KeyEventHandler(KbdFactory.getInstance().getKbdLayout("pc104"));
        List<String> sent = sent(handler);
        int down = KeyEvent.KEY_PRESSED, up = KeyEvent.KEY_RELEASED;
        handler.handleHardKbdEvent((short) 54, down); // Ctrl alone is sent after 30 ms
        Thread.sleep(300);
        handler.handleHardKbdEvent((short) 54, up);
        handler.handleHardKbdEvent((short) 54, down); // Ctrl with Alt at once is AltGr (57)
        handler.handleHardKbdEvent((short) 55, down);
        handler.handleHardKbdEvent((short) 54, up);
        handler.handleHardKbdEvent((short) 55, up);
        for (int i = 0; i < 2; i++) { // each tap of Caps Lock is sent whole
            handler.handleHardKbdEvent((short) 28, down);
            handler.handleHardKbdEvent((short) 28, up);
        }
        handler.handleHardKbdEvent((short) 112, down); // the Yen key is not on pc104
        handler.init(KbdFactory.getInstance().getKbdLayout("pc109"));
        handler.handleHardKbdEvent((short) 112, down);
        handler.handleHardKbdEvent((short) 41, down);
        handler.releaseAllKeys(); // what focus loss does
        handler.init(KbdFactory.getInstance().getKbdLayout("Mac"));
        handler.handleHardKbdEvent((short) 105, down);
        // Trace: Ctrl 54 alone gives 8036 36, and Ctrl with Alt gives AltGr 57 as 8039 39. Two
        // Caps Lock taps give 801c 1c each. 112 sends nothing on pc104 and 8070 on pc109, and 41
        // gives 8029. releaseAllKeys releases 70 then 29, and 105 on Mac sends 8069.
        assertEquals("8036 36 8039 39 801c 1c 801c 1c 8070 8029 70 29 8069", String.join(" ", sent));
        KeyEvent rightShift = new KeyEvent(new Canvas(), down, 0, 0, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED,
            KeyEvent.KEY_LOCATION_RIGHT);
        // A right Shift key event translates to key number 53 under pc104 with the US locale.
        assertEquals(53, KbdFactory.getInstance().getKeyTranslator("pc104", Locale.US).translateKeyEvent(rightShift, false).intValue());
        // Java 17 turns the Hebrew code "iw" into "he"
        assertNotNull(KbdFactory.getInstance().getKbdMapping("pc104", new Locale("iw", "IL")));
    }

    /** The key image finishes loading on another thread while the event thread paints the keys. */
    @Test
    public void softKeyboardKeepsKeysWhenImageLoadsDuringPaint() throws Exception {
        KeyEventHandler handler = new KeyEventHandler(KbdFactory.getInstance().getKbdLayout("pc104"));
        // loader holds the thread that imitates the image finishing, so the overridden
        // getBackground can tell it apart from the event thread.
        Thread[] loader = new Thread[1];
        // getBackground serves as the hook: on the loader thread it posts a changeModifier call to
        // the event thread and then sleeps 500 ms, forcing that paint to overlap the redraw.
        SoftKbdImpl kbd = new SoftKbdImpl() {
            public Color getBackground() {
                if (Thread.currentThread() == loader[0]) { // the loader clears the buffer: paint meanwhile
                    EventQueue.invokeLater(() -> changeModifier(KeyDef.SHORTNOP));
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) { }
                }
                return Color.BLACK;
            }
        };
        kbd.init(handler, Locale.US, "Soft Keyboard", false);
        Frame frame = new Frame();
        try {
            EventQueue.invokeAndWait(() -> {
                frame.add(kbd);
                frame.pack();
                frame.setVisible(true);
            });
            // Waits for the first paint to create the buffer, then one more second so the key
            // image of that paint can load.
            FeaturesTest.waitFor(() -> field(kbd, "offscreenImage") != null);
            Thread.sleep(1000); // the key image of the first paint has loaded
            // imageUpdate with ALLBITS, called from the loader thread, reports the image as
            // finished and so enters the hook above.
            loader[0] = new Thread(() -> kbd.imageUpdate(null, ImageObserver.ALLBITS, 0, 0, 0, 0));
            loader[0].start();
            loader[0].join();
            KeyDef a = null;
            for (KeyDef d : KbdFactory.getInstance().getKbdLayout("pc104").getKeyDefs()) if (d.keynr == 29) a = d;
            int x = a.pos_x * SoftKbdImpl.CELL_WIDTH + 3, y = a.pos_y * SoftKbdImpl.CELL_HEIGHT + 3;
            int[] rgb = new int[1];
            // Reads the pixel 3 pixels inside key A on the event thread, polling up to five
            // seconds for the colour the assertion expects.
            for (int i = 0; i < 50 && rgb[0] != 0xffdcdcdc; i++) {
                Thread.sleep(100);
                EventQueue.invokeAndWait(() -> {
                    try {
                        BufferedImage image = field(kbd, "offscreenImage");
                        rgb[0] = image.getRGB(x, y);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
            }
            assertEquals("key A drawn", 0xffdcdcdc, rgb[0]);
        } finally {
            frame.dispose();
        }
    }

    static List<String> sent(KeyEventHandler handler) {
        // A synchronized list, since a held-back key is sent after a delay while the test reads
        // the list from its own thread.
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        handler.addKeyboardListener(e -> sent.add(Integer.toHexString(e.keycode)));
        return sent;
    }

    @Test
    public void altReleasedBeforeCtrlSendsNoCtrlRelease() {
        KeyEventHandler handler = new KeyEventHandler(KbdFactory.getInstance().getKbdLayout("pc104"));
        List<String> sent = sent(handler);
        handler.handleHardKbdEvent((short) 54, KeyEvent.KEY_PRESSED); // Ctrl with Alt at once is AltGr
        handler.handleHardKbdEvent((short) 55, KeyEvent.KEY_PRESSED);
        handler.handleHardKbdEvent((short) 55, KeyEvent.KEY_RELEASED);
        handler.handleHardKbdEvent((short) 54, KeyEvent.KEY_RELEASED);
        // Ctrl then Alt come out as AltGr 57 (0x39). Releasing Alt first releases AltGr, and the
        // later Ctrl release sends nothing.
        assertEquals("8039 39", String.join(" ", sent));
    }

    @Test
    public void ctrlTappedWithinTheHoldBackIsSentWhole() throws Exception {
        KeyEventHandler handler = new KeyEventHandler(KbdFactory.getInstance().getKbdLayout("pc104"));
        List<String> sent = sent(handler);
        handler.handleHardKbdEvent((short) 54, KeyEvent.KEY_PRESSED);
        handler.handleHardKbdEvent((short) 54, KeyEvent.KEY_RELEASED); // before the 30 ms are up
        Thread.sleep(300);
        // The tap within the hold-back still goes out as a press and release of 54. The sleep
        // gives any pending send time to show up.
        assertEquals("8036 36", String.join(" ", sent));
    }

    @Test
    public void layoutSwitchReleasesModifierTheNewLayoutLacks() {
        KeyEventHandler handler = new KeyEventHandler(KbdFactory.getInstance().getKbdLayout("pc104"));
        List<String> sent = sent(handler);
        handler.handleHardKbdEvent((short) 58, KeyEvent.KEY_PRESSED); // right Ctrl; sun6 has none
        handler.init(KbdFactory.getInstance().getKbdLayout("sun6"));
        // Switching to sun6 while right Ctrl 58 (0x3a) is down releases that key, since sun6 has
        // none.
        assertEquals("803a 3a", String.join(" ", sent));
    }

    @Test
    public void sun6MetaAndPowerKeysSendTheirOwnCodes() {
        KeyEventHandler handler = new KeyEventHandler(KbdFactory.getInstance().getKbdLayout("sun6"));
        List<String> sent = sent(handler);
        handler.pressed((short) 133, KeyEventHandler.SOFTKEYBOARD); // Meta, latched until the next key
        handler.pressed((short) 132, KeyEventHandler.SOFTKEYBOARD); // Power
        handler.released((short) 132, KeyEventHandler.SOFTKEYBOARD);
        // Meta 133 goes out as 69 and stays pressed through Power 132 (84). Power's release comes
        // before Meta's 69.
        assertEquals("8069 8084 84 69", String.join(" ", sent));
    }

    @Test
    public void numpadDecimalKeepsItsKeyWithRemoteNumLock() {
        KeyEvent decimal = new KeyEvent(new Canvas(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DECIMAL, '.',
            KeyEvent.KEY_LOCATION_NUMPAD);
        // With the remote Num Lock flag true, the numpad decimal still translates to key 101.
        assertEquals(101, KbdFactory.getInstance().getKeyTranslator("pc104", Locale.US).translateKeyEvent(decimal, true).intValue());
    }
}
