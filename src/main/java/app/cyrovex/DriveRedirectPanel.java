package app.cyrovex;

import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintStream;

import app.console.ConnectionSettings;
import app.console.Messages;

/**
 * One row of the drive redirection panel: an optional "Drive n" label, Connect, Disconnect and
 * the connection status. Every connect uses a new RedirectThread, because a Thread starts only
 * once. Without a device (no native library) the row cannot connect.
 */
class DriveRedirectPanel extends Panel implements ActionListener {
    ConnectionSettings context;
    PrintStream log;
    CyroVexNative device;

    Button connectButton;
    Button disconnectButton;
    StatusLabel status;

    /**
     * The running redirection, or null. Only used on the AWT thread.
     */
    RedirectThread worker;

    DriveRedirectPanel (ConnectionSettings context, PrintStream log, int driveCount, int index, CyroVexNative device) {
        super (new FlowLayout (FlowLayout.LEFT));
        this.context = context;
        this.log = log;
        this.device = device;

        if (driveCount > 1) {
            add (new Label (Messages.translate ("Drive") + " " + (index + 1)));
        }
        connectButton = new Button (Messages.translate ("Connect"));
        add (connectButton);
        disconnectButton = new Button (Messages.translate ("Disconnect"));
        add (disconnectButton);
        status = new StatusLabel ();
        add (status);

        connectButton.addActionListener (this);
        disconnectButton.addActionListener (this);
        updateButtons ();
    }

    public void actionPerformed (ActionEvent e) {
        if (e.getSource () == connectButton) {
            connect ();
        } else if (e.getSource () == disconnectButton) {
            disconnect ();
        }
    }

    private void connect () {
        if (device == null || worker != null) return;
        // The mode flag is 0, the neutral choice; only CyroVexSession sets chip mode.
        RedirectThread t = new RedirectThread (context, this, device, log, 0);
        try {
            t.selectDrive (findFrame ());
            t.initDevice ();
            worker = t;
            status.showDrive (t.driveName);
        } catch (Exception e) {
            log.println (e.getMessage () != null ? e.getMessage () : e.toString ());
            t.closeDevice ();
            status.showNotConnected ();
        }
        updateButtons ();
    }

    private void disconnect () {
        RedirectThread t = worker;
        worker = null;
        if (t != null) {
            t.closeDevice ();
        }
        status.showNotConnected ();
        updateButtons ();
    }

    /**
     * Stops a running redirection and resets the row; called when the console closes.
     */
    void dismiss () {
        disconnect ();
    }

    /**
     * Called on the message thread when its loop has ended. remote is true when the loop ended
     * by itself: the drive is then still open and is closed here. Otherwise the stop was local
     * and the device is already being closed. The row is reset on the AWT thread, and only if
     * that thread's redirection is still the row's current one.
     */
    void onRemoteDisconnect (boolean remote) {
        final Thread ended = Thread.currentThread ();
        if (remote && ended instanceof RedirectThread) {
            ((RedirectThread) ended).closeDevice ();
        }
        EventQueue.invokeLater (new Runnable () {
            public void run () {
                if (worker == ended) {
                    worker = null;
                    status.showNotConnected ();
                    updateButtons ();
                }
            }
        });
    }

    /**
     * Disabling the row also disables its buttons.
     */
    public void setEnabled (boolean enabled) {
        super.setEnabled (enabled);
        updateButtons ();
    }

    private void updateButtons () {
        if (connectButton == null) return;
        boolean enabled = isEnabled ();
        connectButton.setEnabled (enabled && device != null && worker == null);
        disconnectButton.setEnabled (enabled && worker != null);
    }

    private Frame findFrame () {
        Component c = this;
        while (c != null && !(c instanceof Frame)) {
            c = c.getParent ();
        }
        return (Frame) c;
    }
}
