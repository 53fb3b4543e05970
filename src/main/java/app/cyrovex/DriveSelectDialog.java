/*
 * Modal dialog for choosing a drive to redirect. It fills a choice list from the device's
 * listDrives, and Refresh reloads that list. OK records the selected drive and the write-support
 * checkbox, asking for extra confirmation when write support is on, and Cancel only hides the
 * dialog. The caller reads confirmed, selectedDrive and writeEnabled after show returns.
 */
package app.cyrovex;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintStream;

import app.console.MessageDialog;
import app.console.Messages;

class DriveSelectDialog extends Dialog implements ActionListener {
    CyroVexNative device;
    PrintStream log;
    Choice driveChoice;
    Button refreshButton;
    Button okButton;
    Button cancelButton;
    Checkbox writeSupportBox;

    /**
     * Set true only by OK with an entry selected; Cancel resets it to false.
     */
    boolean confirmed = false;
    boolean writeEnabled;
    String selectedDrive;

    /**
     * Same order as the entries in driveChoice, so a choice index indexes this array. It is null
     * when no drives were found.
     */
    DriveEntry [] drives;

    DriveSelectDialog (Frame parent, CyroVexNative device, PrintStream log) {
        super (parent, Messages.translate ("Select a drive to redirect"), true);

        this.device = device;
        this.log = log;
        buildLayout ();
        refreshDrives ();
        pack ();
        Rectangle parentBounds;
        if (parent != null) {
            parentBounds = parent.getBounds ();
        } else {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            parentBounds = new Rectangle (0, 0, screenSize.width, screenSize.height);
        }
        // Centres the dialog over the parent, or over the whole screen without one, clamped at 0.
        // For example, a parent at x 100 and 800 wide with a 200-wide dialog gives x = 100 + 400 -
        // 100 = 400.
        Rectangle newBounds = getBounds ();
        newBounds.x = Math.max (0, parentBounds.x + parentBounds.width / 2 - newBounds.width / 2);
        newBounds.y = Math.max (0, parentBounds.y + parentBounds.height / 2 - newBounds.height / 2);
        setBounds (newBounds);
    }

    /**
     * Without a device, the list stays empty and drives stays null. A fresh list replaces the old
     * entries, and the first entry is selected so OK has an index whenever drives exist.
     */
    private void refreshDrives () {
        if (device == null) return;
        drives = device.listDrives ();
        driveChoice.removeAll ();
        if (drives != null) {
            for (int i = 0; i < drives.length; i++) {
                driveChoice.add (drives [i].displayText ());
            }
            driveChoice.select (0);
        } else log.println ("No drives to redirect found.");
    }

    private void buildLayout () {
        setLayout (new BorderLayout ());
        Panel mainPanel = new Panel (new FlowLayout (FlowLayout.CENTER));
        // A two-by-two grid holding three components, so one cell stays empty.
        Panel drivePanel = new Panel (new GridLayout (2, 2, 5, 5));
        driveChoice = new Choice ();
        drivePanel.add (driveChoice);
        refreshButton = new Button (Messages.translate ("Refresh List"));
        drivePanel.add (refreshButton);
        writeSupportBox = new Checkbox (Messages.translate ("Enable Write support"), false);
        drivePanel.add (writeSupportBox);
        mainPanel.add (drivePanel);
        add (mainPanel, "Center");
        Panel buttonPanel = new Panel (new FlowLayout (FlowLayout.CENTER));
        okButton = new Button (Messages.translate ("OK"));
        buttonPanel.add (okButton);
        cancelButton = new Button (Messages.translate ("Cancel"));
        buttonPanel.add (cancelButton);
        add (buttonPanel, "South");

        refreshButton.addActionListener (this);
        okButton.addActionListener (this);
        cancelButton.addActionListener (this);
    }

    public void actionPerformed (ActionEvent e) {
        if (e.getSource () == okButton) {
            // With nothing selected the index is -1, so OK does nothing and the dialog stays open.
            int index  = driveChoice.getSelectedIndex ();
            if (index >= 0) {
                confirmed = true;
                selectedDrive = drives [index].getName ();
                writeEnabled = writeSupportBox.getState ();
                if (writeEnabled) {
                    MessageDialog dlg = new MessageDialog ("Enabling Write Support is a very dangerous feature.\n" +
                                                           "The remote and the local operating system both will have\n" +
                                                           "write access to the media which could destroy all data on\n" +
                                                           "the drive. This should only be enabled with non-critical\n" +
                                                           "data. Are you sure that you want to enable Write Support?",
                                                           "Warning", MessageDialog.YES_NO, true);
                    dlg.show ();
                    // Declining only clears write support; the drive stays confirmed and the
                    // dialog still closes.
                    if (!dlg.yesPressed) {
                        writeEnabled = false;
                    }
                }
                setVisible (false);
            }
        } else if (e.getSource () == cancelButton) {
            confirmed =  false;
            setVisible (false);
        } else if (e.getSource () == refreshButton) {
            refreshDrives ();
        }
    }
}
