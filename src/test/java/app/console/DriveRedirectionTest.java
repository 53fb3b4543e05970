/*
 * Tests drive redirection through the console's drive panel and through the scripting session.
 * Before each test a fresh CD image with volume MYVOL and a zeroed disk image are put in place.
 * Each test starts its own StandInDevice, opens a console with drive redirection and presses the
 * drive button, then works the AWT components: Connect on a row, a choice in the drive dialog,
 * optionally the write warning. It checks the device's log lines for the drive info, sector reads,
 * writes and BYE, and the row's status label. device.type sends the device commands that write a
 * sector or end a session.
 */
package app.console;

import static app.console.StandInDevice.*;
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

import app.cyrovex.CyroVexSession;

/**
 * Drive redirection through the console's drive panel, and scripted, against the stand-in device
 * and the stand-in drive library. pom.xml points KVM_STANDIN_DRIVES at D: target/drives/cd.iso and
 * E: target/drives/disk.img.
 */
public class DriveRedirectionTest {

    /**
     * Relative to the working directory, the same place pom.xml points the drive library at.
     */
    static final Path DRIVES = Paths.get("target/drives");

    /** Puts an ISO 9660 image with this volume name in place of cd.iso, in one step. */
    static void insertCd(String volume) throws Exception {
        Path content = Files.createDirectories(DRIVES.resolve("content")), next = DRIVES.resolve("next.iso");
        // The image is built under another name first, so cd.iso only changes when the finished
        // file is moved over it; a non-zero exit fails the test.
        assertEquals(0, new ProcessBuilder("genisoimage", "-quiet", "-V", volume, "-o", next.toString(),
            content.toString()).inheritIO().start().waitFor());
        Files.move(next, DRIVES.resolve("cd.iso"), StandardCopyOption.REPLACE_EXISTING);
    }

    @Before
    public void drives() throws Exception {
        insertCd("MYVOL");
        // 2049 sectors of 512 bytes, which the device reports as sectorCount=2049.
        Files.write(DRIVES.resolve("disk.img"), new byte[512 * 2049]);
    }

    /** The console with drive redirection (one row, unless a drive count is given), its drive panel shown. */
    static AppletPanel console(StandInDevice device, String... driveCount) throws Exception {
        // Any extra arguments, such as a drive count, follow the redirection switch.
        List<String> parameters = new ArrayList<>(Arrays.asList("-SESSION_ID", "SID123", "-DRIVE_REDIRECTION", "yes"));
        parameters.addAll(Arrays.asList(driveCount));
        AppletPanel panel = device.console(parameters.toArray(new String[0]));
        // The drive button is only pressed after login; invokeAndWait runs the action on the AWT
        // thread and waits for it.
        device.await("login method 1");
        EventQueue.invokeAndWait(() -> panel.console.actionPerformed(
            new ActionEvent(panel.console.driveRedirButton, ActionEvent.ACTION_PERFORMED, "")));
        return panel;
    }

    /**
     * Searches depth first through nested containers, so components inside panels are found too.
     */
    static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) found.addAll(all((Container) child, type));
        }
        return found;
    }

    /** Presses the button later on the AWT thread, which may then wait in a modal dialog. */
    static void click(Button b) {
        // invokeLater is used because the action may open a modal dialog, which would block a
        // waiting call; the test thread then finds that dialog itself.
        EventQueue.invokeLater(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand())));
    }

    static Dialog dialog(String title) throws InterruptedException {
        // Sweeps all windows up to 100 times, sleeping 100 ms after each sweep, so a dialog has
        // about 10 seconds to appear.
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing() && ((Dialog) w).getTitle().equals(title)) return (Dialog) w;
            }
        }
        throw new AssertionError("no dialog " + title);
    }

    /** Row n of the drive panel: label, Connect, Disconnect, status. */
    static Container row(AppletPanel panel, int n) {
        // The n-th Connect button in component order; its parent container is the row.
        return all(panel.frame, Button.class).stream().filter(b -> b.getLabel().equals("Connect"))
            .skip(n).findFirst().get().getParent();
    }

    static String awaitStatus(Container row, String text) throws InterruptedException {
        // The status label is the last component of a row.
        Label status = (Label) row.getComponent(row.getComponentCount() - 1);
        for (int i = 0; i < 100 && !status.getText().equals(text); i++) {
            Thread.sleep(100);
        }
        return status.getText();
    }

    /** Connects the row to the drive at this place in the dialog's list; returns the list. */
    static List<String> connect(Container row, int drive, boolean write) throws Exception {
        click(button(row, "Connect"));
        Dialog dialog = dialog("Select a drive to redirect");
        Choice choice = all(dialog, Choice.class).get(0);
        List<String> items = new ArrayList<>();
        EventQueue.invokeAndWait(() -> {
            // Items are read before selecting, on the AWT thread, so the list returned is what the
            // dialog offered.
            for (int i = 0; i < choice.getItemCount(); i++) items.add(choice.getItem(i));
            choice.select(drive);
            all(dialog, Checkbox.class).get(0).setState(write);
        });
        click(button(dialog, "OK"));
        // With write access a Warning dialog follows OK, and Yes confirms it.
        if (write) click(button(dialog("Warning"), "Yes"));
        return items;
    }

    @Test
    public void panelRedirectsChosenDriveUntilDisconnect() throws Exception {
        try (StandInDevice device = new StandInDevice()) {
            AppletPanel panel = console(device);
            assertEquals(1, all(panel.frame, Button.class).stream().filter(b -> b.getLabel().equals("Connect")).count());
            // Index 0 in the list is D:, the CD image.
            assertEquals(Arrays.asList("D: (CD-ROM)", "E: (Removable Disk)"), connect(row(panel, 0), 0, false));
            // A CD reports driveType 0 with 2048-byte sectors; flags=2 is the value without write
            // support.
            device.await("INFO mode=0 driveType=0 sectorSize=2048 sectorCount=\\d+ flags=2");
            // The device reads sector 16, where an ISO 9660 image keeps its volume descriptor, and
            // reports the volume name.
            device.await("sector 16: ISO 9660 CD001, volume id 'MYVOL'");
            assertEquals("Using Drive D:", awaitStatus(row(panel, 0), "Using Drive D:"));
            click(button(row(panel, 0), "Disconnect"));
            device.await("BYE from the client");
            assertEquals("Not connected", awaitStatus(row(panel, 0), "Not connected"));
        }
    }

    @Test
    public void writesOnlyWithWriteSupport() throws Exception {
        try (StandInDevice device = new StandInDevice()) {
            AppletPanel panel = console(device);
            connect(row(panel, 0), 1, false);
            // Without write support the disk is flags=2, so the device's write to sector 3 is
            // answered with an error.
            device.await("driveType=1 sectorSize=512 sectorCount=2049 flags=2 \\(write support off");
            device.type("msp write 3 HELLO");
            device.await("WRITE_REPLY status=1 \\(error\\) \\(sector 3\\)");
            click(button(row(panel, 0), "Disconnect"));
            device.await("BYE from the client");
            connect(row(panel, 0), 1, true);
            device.await("flags=3 \\(write support on");
            device.type("msp write 3 HELLO");
            device.await("WRITE_REPLY status=0 \\(ok\\) \\(sector 3\\)");
            // After reconnecting with write support, the five bytes are in the image file at
            // offset 3 * 512 = 1536.
            assertEquals("HELLO", new String(Files.readAllBytes(DRIVES.resolve("disk.img")), 3 * 512, 5, "ISO-8859-1"));
        }
    }

    @Test
    public void replacedImageIsMediumChange() throws Exception {
        try (StandInDevice device = new StandInDevice()) {
            connect(row(console(device), 0), 0, false);
            device.await("volume id 'MYVOL'");
            // Moving the image away makes the device see the medium removed; the new image with
            // volume NEWVOL is then read.
            Files.move(DRIVES.resolve("cd.iso"), DRIVES.resolve("out.iso"), StandardCopyOption.REPLACE_EXISTING);
            device.await("EJECT \\(medium removed\\)");
            insertCd("NEWVOL");
            device.await("volume id 'NEWVOL'");
        }
    }

    @Test
    public void deviceClosingResetsRow() throws Exception {
        try (StandInDevice device = new StandInDevice()) {
            AppletPanel panel = console(device);
            connect(row(panel, 0), 0, false);
            assertEquals("Using Drive D:", awaitStatus(row(panel, 0), "Using Drive D:"));
            device.await("INFO mode=");
            // The device ends the session itself; the row then returns to "Not connected" and its
            // Connect button is enabled again.
            device.type("msp bye");
            device.await("BYE from the client");
            assertEquals("Not connected", awaitStatus(row(panel, 0), "Not connected"));
            Button connect = button(row(panel, 0), "Connect");
            FeaturesTest.waitFor(connect::isEnabled);
            assertTrue(connect.isEnabled());
        }
    }

    @Test
    public void closingConsoleStopsEveryRedirection() throws Exception {
        try (StandInDevice device = new StandInDevice()) {
            // With two rows, each redirection gets its own msp channel, numbered 2 and 3 in the
            // device log.
            AppletPanel panel = console(device, "-DRIVE_REDIRECTION_NO_DRIVES", "2");
            connect(row(panel, 0), 0, false);
            device.await("msp 2: INFO");
            connect(row(panel, 1), 1, false);
            device.await("msp 3: INFO");
            // Disposing the console sends BYE on both channels.
            panel.dispose();
            device.await("msp 2: BYE from the client");
            device.await("msp 3: BYE from the client");
        }
    }

    @Test
    public void scriptedSessionStartsAndStops() throws Exception {
        try (StandInDevice device = new StandInDevice()) {
            ConsoleApplet applet = new ConsoleApplet(new String[] {"-HOST", "127.0.0.1", "-PORT", "" + device.port,
                "-SESSION_ID", "SID123"});
            new EventFrame().add(applet.getRemoteConsole());
            applet.runRemoteConsole(true);
            try {
                CyroVexSession session = new CyroVexSession(applet, System.out, false, true);
                // The scripted start reports mode=1, where the panel's redirections report mode=0.
                session.start("D:");
                device.await("INFO mode=1 driveType=0");
                device.await("volume id 'MYVOL'");
                session.stop();
                device.await("BYE from the client");
            } finally {
                // Disposing in finally ends the console even when a wait fails.
                applet.remoteConsole.dispose();
            }
        }
    }
}
