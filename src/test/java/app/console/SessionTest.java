package app.console;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import org.junit.Test;

/** Connect, log in and show the remote screen through the session handler and the stand-in. */
public class SessionTest {

    static final int WHITE = 0xFFFFFF;

    /**
     * Draws the screen image shifted by (-x, -y) into a 1x1 image, so only pixel (x, y) lands at
     * (0, 0); this works for any Image the renderer holds, and the mask drops the alpha byte.
     */
    static int pixel(AppletPanel panel, int x, int y) {
        BufferedImage copy = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(panel.console.session.renderer.screenImage, -x, -y, null);
        return copy.getRGB(0, 0) & 0xFFFFFF;
    }

    /**
     * Polls for about 10 s (100 tries, 100 ms apart) and returns the last value read, so a failed
     * assertEquals shows the colour actually seen.
     */
    static int awaitPixel(AppletPanel panel, int x, int y, int rgb) throws InterruptedException {
        for (int i = 0; i < 100 && pixel(panel, x, y) != rgb; i++) {
            Thread.sleep(100);
        }
        return pixel(panel, x, y);
    }

    @Test
    public void passwordLoginShowsAndUpdatesScreen() throws Exception {
        try (StandInDevice device = new StandInDevice()) {
            AppletPanel panel = device.console("-username", "admin", "-password", "secret");
            device.await("login method 2: user 'admin'.* accepted");
            // The stub takes the first word other than 0, 127 and 255: 0x8507 has 8 in bits 12 to
            // 15, so 8 bpp, and level (0x8507 >> 8) & 0xF = 5, printed as "tight level 5".
            device.await("encodings 127 0x8507 0 0 -> 8 bpp tight");
            // Point (10, 10) lies in the stub's first colour bar, which is white.
            assertEquals(WHITE, awaitPixel(panel, 10, 10, WHITE));
            // the clock strip keeps coming
            device.await("update request incremental=1");
            // Each await removes the line it matched, so this one needs a second request.
            device.await("update request incremental=1");
            assertTrue(panel.console.session.toString().startsWith("Norm"));
        }
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        try (StandInDevice device = new StandInDevice()) {
            AppletPanel panel = device.console("-username", "admin", "-password", "wrong");
            assertTrue(StandInDevice.awaitStatus(panel, "authentication failed").contains("authentication failed"));
        }
    }

    /** Two full updates are asked for in 16 bpp before the switch: the second is still on its way when the first ends. */
    @Test
    public void colourDepthChangeWaitsForUpdatesInFlight() throws Exception {
        try (StandInDevice device = new StandInDevice()) {
            // SID123 is the stub's default session id, so this logs in by session id.
            AppletPanel panel = device.console("-SESSION_ID", "SID123", "-SelEnc", "manual", "-AdvEncCR", "uncompressed", "-AdvEncCD", "color_16bpp");
            device.await("-> 16 bpp raw RGB565");
            assertEquals(WHITE, awaitPixel(panel, 10, 10, WHITE));
            ServerConsolePanelBase console = panel.console;
            Menu menu = StandInDevice.field(console, "colorDepthMenu");
            // Both refresh requests and the depth change are made in one run on the AWT event
            // thread, and the test waits for that run to finish.
            EventQueue.invokeAndWait(() -> {
                try {
                    console.session.options.requestRefresh();
                    console.session.options.requestRefresh();
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
                for (int i = 0; i < menu.getItemCount(); i++) {
                    MenuItem item = menu.getItem(i);
                    if ("8 Bit - 256 Colors".equals(((ObjectCheckboxItem) item).value)) {
                        console.itemStateChanged(new ItemEvent((ObjectCheckboxItem) item, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
                    }
                }
            });
            device.await("pixel format bpp=8");
            device.await("-> 8 bpp raw");
            for (int i = 0; i < 100 && !(console.session.renderer instanceof J14ByteColorRFBRenderer); i++) {
                Thread.sleep(100);
            }
            assertTrue(console.session.renderer instanceof J14ByteColorRFBRenderer);
            assertEquals(WHITE, awaitPixel(panel, 10, 10, WHITE));
            Thread.sleep(1000); // the second 16-bpp update has come by now
            assertFalse(console.outputPanel.label.getText().contains("terminated"));
        }
    }
}
