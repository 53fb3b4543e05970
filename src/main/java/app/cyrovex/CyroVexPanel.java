/*
 * Builds the drive-redirection panel. A title and a wait label are shown first, and native devices
 * are created only when attachToFrame is called. Then one CyroVexNative per configured drive is
 * created, and the wait label is replaced by a grid with one row per drive. Each row pairs a
 * DriveRedirectPanel with a console output panel whose PrintStream serves as that drive's log. The
 * loaded flag keeps this setup to a single run, and detach and setEnabled forward to the drive
 * rows.
 */
package app.cyrovex;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;

import app.console.ComponentVisitor;
import app.console.ConnectionSettings;
import app.console.ConsoleOutputPanel;
import app.console.FramePanelBase;
import app.console.Messages;

public class CyroVexPanel extends FramePanelBase implements ComponentVisitor {
    int driveCount = 0;
    DriveRedirectPanel [] rowPanels;
    ConsoleOutputPanel [] statusPanels;
    PrintStream [] logStreams;
    CyroVexNative [] devices;
    Panel drivesPanel;
    Label waitLabel;
    URL url;
    ConnectionSettings context;

    public boolean loaded = false;

  public CyroVexPanel(URL url, ConnectionSettings context) {
        this.context = context;
        this.url = url;
        // Set before buildUi because the drive grid takes its row count from this value.
        this.driveCount = context.redirectionDriveCount;
        buildUi ();
        devices = new CyroVexNative [driveCount];
        waitLabel = new Label (Messages.translate ("Please wait for the Drive Redirection to load."));
        add (waitLabel, "Center");
    }

    boolean echoToStdout = true;

    /**
     * Replaces the device array and drops any devices already created. buildDriveRows sizes its
     * arrays from the new count, but drivesPanel keeps the row count it was built with.
     */
    public void setDriveCount (int count) {
        this.driveCount = count;
        devices = new CyroVexNative [driveCount];
    }

    /**
     * A device that fails to load leaves a null slot, and its row is still built with that null.
     * Only a failure outside device creation swaps the content for an error label. loaded is set
     * even after a failure, so a second attach does nothing.
     */
    public void attachToFrame (Frame frame) {
        if (!loaded) {
            try {
                frame.pack ();
                for (int i = 0; i < driveCount; i++) {
                    try {
                        devices [i] = createDevice (url);
                    } catch (Exception e) {
                        System.out.println ("Drive Redirection not possible: " + e);
                        devices [i] = null;
                    }
                }
                remove (waitLabel);
                buildDriveRows (context);
            } catch (Exception e) {
                System.out.println ("Drive Redirection not possible: " + e);
                remove (waitLabel);
                add (new Label (Messages.translate ("Drive Redirection not available") + ": " + e.getMessage ()), "Center");

            }
        }
        loaded = true;
    }

    private void buildUi () {
        setLayout (new BorderLayout ());
        Component title = new Label ("Drive Redirection", Label.CENTER);
        title.setFont (new Font ("Helvetica", Font.BOLD | Font.ITALIC, 14));
        add (title, "North");
        drivesPanel = new Panel (new GridLayout (driveCount, 1));

         add (new Label (" "), "East");
        add (new Label (" "), "West");

    }

    /**
     * Each drive gets a unit panel with its DriveRedirectPanel on top, its console output in the
     * centre and a blank spacer below. The console's PrintStream is the log given to that row.
     * devices must already hold driveCount slots.
     */
    public void buildDriveRows (ConnectionSettings context) {
        rowPanels = new DriveRedirectPanel [driveCount];
        statusPanels = new ConsoleOutputPanel [driveCount];
        logStreams = new PrintStream [driveCount];

        for (int i = 0; i < driveCount; i++) {
            Panel unitPanel = new Panel (new BorderLayout ());
            statusPanels [i] = new ConsoleOutputPanel ("", this, echoToStdout);
            logStreams [i] = statusPanels [i].getOutput ();
            rowPanels [i] = new DriveRedirectPanel (context, logStreams [i], driveCount, i, devices [i]);
            unitPanel.add (rowPanels [i], "North");

            Panel lowerPanel = new Panel ();
            lowerPanel.setLayout (new BorderLayout (3, 1));
            lowerPanel.add (statusPanels [i], "Center");
            lowerPanel.add (new Label (""), "East");

            unitPanel.add (lowerPanel, "Center");

            unitPanel.add (new Label (" "), "South");
            drivesPanel.add (unitPanel);
        }
        add (drivesPanel, "Center");
    }

    /**
     * The library is loaded by the constructor, so a device that fails the OS check is rejected
     * even though loading succeeded.
     */
    private CyroVexNative createDevice (URL url) throws Exception {
        CyroVexNative device = new CyroVexNative (url);
        if (!device.isSupportedByOSVersion ()) {
            throw new IOException (Messages.translate ("Windows Version not supported."));
        }
        return device;
    }

    /**
     * Dismisses every drive row, and does nothing before buildDriveRows has run.
     */
    public void detach () {
        if (rowPanels != null) {
            for (int i = 0; i < rowPanels.length; i++) {
                rowPanels[i].dismiss ();
            }
        }
    }

    /**
     * Only disabling is passed down to the drive rows. Enabling re-enables this panel alone and
     * leaves the rows as they are.
     */
    public void setEnabled(boolean enabled) {
        if (!enabled && rowPanels != null) {
            for (int i = 0; i < rowPanels.length; i++) {
                rowPanels[i].setEnabled(enabled);
            }
        }
        super.setEnabled(enabled);
    }

    public void visit (Component component) {
    }
}
