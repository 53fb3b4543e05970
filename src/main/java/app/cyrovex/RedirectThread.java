/*
 * Binds MessageThread to a CyroVexNative drive. selectDrive takes the drive and write flag from a
 * dialog, and initDevice opens the library, the drive and the protocol. A timer then polls the
 * native medium-change state and reports removals and new media to the remote side. closeDevice
 * undoes these steps, ignoring errors along the way.
 */
package app.cyrovex;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.PrintStream;

import app.console.ConnectionSettings;
import app.console.DelayedTimer;
import app.console.Messages;

class RedirectThread extends MessageThread implements ActionListener {
    CyroVexNative nativeDevice;

    String driveName;
    DelayedTimer timer; 

    RedirectThread (ConnectionSettings context, DriveRedirectPanel panel, CyroVexNative device, PrintStream log, int modeFlag) {
        super (context, panel, device, log, modeFlag);
        nativeDevice = device;
        // Timer with a 500 ms setting that reports to actionPerformed; it is started in initDevice
        // and stopped in closeDevice.
        timer = new DelayedTimer (500, this);
    }

    static void logMessage (String message) {
        System.out.println (message);
    }

    /**
     * Throws on Cancel, so the caller never goes on without a drive. On OK, the drive and write
     * flag are stored for initDevice and open.
     */
    void selectDrive (Frame parent) throws IOException {
        DriveSelectDialog dlg = new DriveSelectDialog (parent, nativeDevice, log);
        dlg.show ();
        if (dlg.confirmed) {
            driveName = dlg.selectedDrive;
            writeSupport = dlg.writeEnabled;
        } else {
            throw new IOException (Messages.translate( "Cancelled Drive redirection"));
        }
    }

    /**
     * Order matters: the handle must exist before openDrive, the drive must be open before
     * locking, and polling starts only once the protocol runs.
     */
    void initDevice () throws Exception{
      nativeDevice.initLibrary ();
      nativeDevice.openDrive (driveName);
      nativeDevice.lockAccess (true, false);
      open ();
      timer.start ();
    }

    /**
     * Stops polling first so the timer cannot touch the drive during shutdown. Unlock and close
     * failures are ignored so that the library is always released.
     */
    void closeDevice () {
        timer.stop ();
        close ();
        try {
            nativeDevice.lockAccess (true, true);
        } catch (Exception e) {
            // just ignore this
        }
        try {
            nativeDevice.closeDrive ();
        } catch (Exception e) {
            // just ignore this
        }
        nativeDevice.releaseLibrary ();
    }


    private void onMediumRemoved () throws Exception {
        nativeDevice.mediumRemovedForChange ();
        handler.sendEject ();
    }

    /**
     * Unlocks access, closes and reopens the drive, and locks access again. Only then is the
     * library told about the insertion and the remote side sent fresh info.
     */
    private void onMediumChanged () throws Exception {
        nativeDevice.lockAccess (false, true);
        nativeDevice.closeDrive ();
        nativeDevice.openDrive (driveName);
        nativeDevice.lockAccess (false, false);
        nativeDevice.mediumInsertedAfterChange ();
        handler.sendInfo ();
    }

    private void checkMediumState () {
            try {
              // 1 = medium removed, 2 = medium changed
              switch (nativeDevice.getMediumChangeState()) {
                case 1:
                  logMessage("Medium has been removed.");
                  onMediumRemoved();
                  break;
                case 2:
                  logMessage("Medium has been changed.");
                  onMediumChanged();
                  break;
                default:
                  break;
              }
            } catch (Exception e) {
              closeDevice();

            }
    }


    /**
     * Reacts only to events from its own timer.
     */
    public void actionPerformed (ActionEvent e) {
        if (e.getSource () == timer) {
            checkMediumState ();
        }
    }

}
