/*
 * Runs drive redirection without a panel, for an applet. It loads one native device per
 * applet.getDepth(), but only the first is given to the single RedirectThread. A load failure is
 * stored and rethrown by start when the worker has no device. stop closes the device and drops the
 * worker.
 */
package app.cyrovex;

import java.io.PrintStream;

import app.console.ConsoleApplet;

public class CyroVexSession {

  private RedirectThread worker;
  private boolean writeSupport = false;
  private int sessionMode = 0;
  private Exception loadError = null;

  public CyroVexSession (ConsoleApplet applet, PrintStream debugOutput, boolean writeSupport, boolean chipMode) {
    this.writeSupport = writeSupport;
    // Chip mode becomes mode flag 1, otherwise 0, which RedirectThread passes on to MspProtocol.
    sessionMode = chipMode ? 1 : 0;

    int count = applet.getDepth();

    CyroVexNative [] devices = new CyroVexNative [count];
    
    try {
      for (int i = 0; i < count; i++) {
        devices [i] = new CyroVexNative(applet.getCodeBase());
      }
    } catch (Exception e) {
      e.printStackTrace (debugOutput);
      loadError = e;
    }
    // The null panel makes MessageThread skip its disconnect callback.
    worker = new RedirectThread(applet.getServerProfile(), null, devices[0], debugOutput, sessionMode);
    if (writeSupport) {
      debugOutput.println("write support not supported by device");
    }

  }

  public void start (String driveName) throws Exception {
    // Without its device the worker cannot start; the load failure is reported instead.
    if (worker.nativeDevice == null) throw loadError;
    worker.driveName = driveName;
    worker.initDevice();
  }

   public void stop () {
     if (worker!= null) {
       worker.closeDevice();
     }
     worker = null;
   }
}
