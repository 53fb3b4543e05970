/*
 * Wraps a native drive-redirection library behind Java native methods and the CdDevice interface.
 * The constructor only loads the library, and a shared static flag stops later instances from
 * loading it again. initLibrary opens a native session handle, openDrive and lockAccess prepare a
 * drive, and releaseLibrary or finalize frees the session. Most handle-based methods do nothing,
 * or return a default, while the handle is 0. They turn nonzero native error codes into
 * IOExceptions with translated text plus getErrorString. Instance methods are synchronized, so the
 * worker thread and the polling timer take turns on the same object.
 */
package app.cyrovex;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import app.console.MessageDialog;
import app.console.Messages;

public class CyroVexNative implements CdDevice {

    /**
     * Shared by all instances, so later constructors skip loading. It is set only after
     * loadNativeLibrary returns, so a failed load is retried by the next constructor.
     */
    private static boolean libraryLoaded = false;
    private URL url;

    /**
     * Native session handle from cdExtractionInit. A value of 0 means there is no session, and the
     * guarded methods then skip the native call.
     */
    long handle = 0;

    /**
     * The constructor only loads the library; a usable instance still needs initLibrary and
     * openDrive. Any load failure is printed and rethrown as an IOException that keeps only the
     * message.
     */
    public CyroVexNative(URL url) throws Exception {
        this.url = url;
        try {
            if (!libraryLoaded) {
                loadNativeLibrary();
                libraryLoaded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Frees the session if the object is collected while a handle is still open. Because
     * releaseLibrary zeroes the handle, an earlier explicit release turns this into a no-op.
     */
    protected void finalize() {
        releaseLibrary ();
    }

    native boolean isSupportedByOSVersion();

    static final int MODE_OFF = 0;
    static final int MODE_ON = 1;
    static final int MODE_UNKNOWN = 2;

    native private String cdExtGetAvailableDrives ();
    native private long cdExtractionInit ();
    native private void cdExtractionCleanup (long handle);
    native private boolean cdExtMediumChangeSupported (long handle);
    native private String getErrorString (int error);
    native private int cdExtractionWriteISOImage (String isoFile, String filename, int flags);
    native private int cdExtGetDriveGeometry (long handle);
    native private int cdExtGetMSPDriveType (long handle);
    native private String cdExtGetDriveTypeString (String drive);
    native private int cdExtGetDriveType (String drive);
    native private int cdExtOpenDrive (long handle, String drive);
    native private int cdExtCloseDrive (long handle);
    native private int cdExtLockDriveRemoval (long handle, boolean lock);
    native private int cdExtLockDriveAccess (long handle, boolean exeAccess, boolean writeAccess, boolean readAccess);
    native private int cdExtGetSectorSize (long handle);
    native private int cdExtGetSectorNo (long handle);
    native private int cdExtReadCDSectors (long handle, long sectorNo, long count, byte [] data);
    native private int cdExtWriteCDSectors (long handle, long sectorNo, long count, byte [] data);
    native private int cdExtGetMediumChangeState (long handle);
    native private int cdExtMediumRemovedForChange (long handle);
    native private int cdExtMediumInsertedAfterChange (long handle);

    /**
     * Each character of the native drive string is one drive letter. For "DE" this builds entries
     * "D:" and "E:", each with type text queried by the bare letter. When the native list is null
     * or empty it returns null, not an empty array.
     */
    DriveEntry[] listDrives () {
        DriveEntry[] drives = null;
        String driveList = cdExtGetAvailableDrives ();
        if (driveList != null && driveList.length () > 0) {
            drives = new DriveEntry [driveList.length ()];
            for (int i = 0; i < driveList.length (); i++) {
                  drives[i] = new DriveEntry (driveList.charAt (i) + ":", getDriveTypeString (driveList.charAt (i) + ""));
            }
        }
        return drives;
    }

    /**
     * Stores the result directly in the field. A 0 result leaves the handle at 0 and throws, so
     * later guarded calls stay no-ops.
     */
    void initLibrary () throws Exception {
        if ((handle = cdExtractionInit ()) == 0) {
            throw new IOException (Messages.translate ("Could not initialize Drive Redirection library."));
        }
    }

    /**
     * Zeroing the handle after cleanup keeps a second call, or finalize, from freeing the same
     * native session again.
     */
    void releaseLibrary () {
        if (handle != 0) {
            cdExtractionCleanup (handle);
        }
        handle = 0;
    }

    public boolean mediumChangeSupported () {
        if (handle != 0) {
            return cdExtMediumChangeSupported (handle);
        } else {
            return false;
        }
    }

    /**
     * Passes no handle, so it does not depend on initLibrary. Any nonzero native code becomes an
     * IOException with the library's error text.
     */
    void writeIsoImage (String isoFile, String filename, int flags) throws IOException {
        int error = cdExtractionWriteISOImage (isoFile, filename, flags);
        if (error != 0) {
            throw new IOException (Messages.translate ("Could not write ISO image:") + " " + getErrorString (error));
        }
    }

    synchronized void checkGeometry () throws IOException {
        if (handle != 0) {
            int error = cdExtGetDriveGeometry (handle);
            if (error != 0) {
                throw new IOException (Messages.translate ("Could not query drive geometry:") + " " + getErrorString (error));
            }
        }
    }

    /**
     * Negative native results are error codes and are turned into exceptions, while zero or
     * positive values are the drive type. Without a handle it returns 0.
     */
    public synchronized int getMSPDriveType () throws IOException {
        int result = 0;
        if (handle != 0) {
            int driveType = cdExtGetMSPDriveType (handle);
            if (driveType < 0) {
                throw new IOException (Messages.translate ("Could not query drive type:") + " " + getErrorString (driveType));
            } else {
                result = driveType;
            }
        }
        return result;
    }

    synchronized String getDriveTypeString (String drive) {
        return cdExtGetDriveTypeString (drive);
    }

    synchronized void openDrive (String drive) throws IOException {
        if (handle != 0) {
            int error = cdExtOpenDrive (handle, drive);
            if (error != 0) {
                throw new IOException (Messages.translate ("Could not open drive:") + " " + getErrorString (error));
            }
        }
    }

    synchronized void closeDrive () throws IOException {
        if (handle != 0) {
            int error = cdExtCloseDrive (handle);
            if (error != 0) {
                throw new IOException (Messages.translate ("Could not close drive:") + " " + getErrorString (error));
            }
        }
    }

    synchronized void lockRemoval (boolean lock) throws IOException {
        if (handle != 0) cdExtLockDriveRemoval (handle, lock);
    }

    synchronized void lockAccess (boolean writeAccess, boolean readAccess) throws IOException {
        if (handle != 0) {
            // The exeAccess flag is always false here; only the write and read flags come from the
            // caller. RedirectThread passes (true, false) after opening, (true, true) before
            // closing, and (false, true) then (false, false) around a medium change.
            int error = cdExtLockDriveAccess (handle, false, writeAccess, readAccess);
            if (error != 0) {
                throw new IOException (Messages.translate ("Could not lock drive access:") + " " + getErrorString (error));
            }
        }        
    }

    /**
     * Without a handle this returns 1 rather than 0, and getSectorNo does the same, so callers
     * never see a zero size or count.
     */
    public synchronized int getSectorSize () {
        if (handle != 0) {
            return cdExtGetSectorSize (handle);
        } else {
            return 1;
        }
    }

    public synchronized int getSectorNo () {
        if (handle != 0) {
            return cdExtGetSectorNo (handle);
        } else {
            return 1;
        }
    }

    /**
     * Without a handle it returns silently and leaves data untouched. With a handle, any nonzero
     * native code becomes an IOException.
     */
    public synchronized void readCDSectors (long sectorNo, long count, byte [] data) throws IOException {
        if (handle != 0) {
            int error = cdExtReadCDSectors (handle, sectorNo, count, data);
            if (error != 0) {
                throw new IOException (Messages.translate ("Could not read from drive:") + " " + getErrorString (error));
            }
        }
    }

    public synchronized void writeCDSectors (long sectorNo, long count, byte [] data) throws IOException {
        if (handle != 0) {
            int error = cdExtWriteCDSectors (handle, sectorNo, count, data);
            if (error != 0) {
                throw new IOException (Messages.translate ("Could not write to drive:") + " " + getErrorString (error));
            }
        }
    }

  /**
   * Unlike the guarded methods, this passes the handle even when it is 0. RedirectThread polls it
   * from its timer, handling 1 and 2 and ignoring every other value.
   */
  public synchronized int getMediumChangeState() {
    return cdExtGetMediumChangeState(handle);
  }


    /**
     * Tells the native library about the removal. RedirectThread follows this with an eject
     * message to the remote side.
     */
    public synchronized void mediumRemovedForChange () {
        cdExtMediumRemovedForChange (handle);
    }

    public synchronized void mediumInsertedAfterChange () {
        cdExtMediumInsertedAfterChange (handle);
    }

  /**
   * A code base URL selects loadFromUrl; otherwise loadFromFile is used. The resulting file's
   * canonical path goes to System.load, which needs an absolute path. Link failures such as
   * UnsatisfiedLinkError are Errors, not Exceptions, so Throwable is caught and rethrown as an
   * Exception with the same message.
   */
  private void loadNativeLibrary () throws Exception {
    NativeLoader loader = new NativeLoader();
    File file = null;
    if (url != null) {
      file = loader.loadFromUrl(url.toString());
    } else {
      file = loader.loadFromFile();
    }

    try {
      System.load(file.getCanonicalPath().trim());
    } catch (Throwable e) {
      throw new Exception (e.getMessage());
    }
  }

    /**
     * Shows a yes/no warning that access to the drive could not be locked, and returns the
     * dialog's yesPressed flag once show returns.
     */
    public boolean showLockConfirm () {
        MessageDialog dlg = new MessageDialog (Messages.translate ("Access to the selected drive could not be locked.\n" +
                                                             "If you continue, the remote computer may get confused when\n" +
                                                             "the local computer writes data to the disk. The drive cache\n" +
                                                             "in the remote computer does not expect this.\n" +
                                                             "\n" +
                                                             "If you have Write Support enabled, this will certainly lead\n" +
                                                             "to file system errors and destroy the data on the disk.\n" +
                                                             "\n" +
                                                             "Do you want to continue?"),
                                               Messages.translate ("Locking drive failed."),
                                               MessageDialog.YES_NO, true);
        dlg.show ();
        return dlg.yesPressed;
    }
}
