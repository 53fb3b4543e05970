/*
 * Exposes the remote console application through a small set of host-callable methods. Each send
 * and query method reaches the console panel through getConsolePanel, which first calls
 * getRemoteConsole when remoteConsole is null. From the panel it goes to the active protocol
 * handler, its options, or the panel's connection options. resetConsole sets remoteConsole to
 * null, so the next access goes through getRemoteConsole again.
 */
package app.console;

import java.awt.Panel;
import java.io.IOException;
import java.net.URL;

public class ConsoleApplet
  extends RemoteConsoleApplication {

  public ConsoleApplet(String[] params) {
    super (params);
  }

  public Panel getRemoteConsole() {
    return super.getRemoteConsole();
  }

  public void runRemoteConsole(boolean inFrame) throws Exception{
    super.runRemoteConsole(inFrame);
  }

  public void resetConsole() {
    // After this, the next getConsolePanel call goes through getRemoteConsole before reading the
    // console field.
    remoteConsole = null;
  }

  public Panel createPanel(int conPointID, String conPointName,
                           String url, boolean useSsl) {
    return getRemoteConsole();
  }


  private ServerConsolePanelBase getConsolePanel(){

    if (this.remoteConsole == null) {
      getRemoteConsole();
    }


    return this.remoteConsole.console;
  }


  /**
   * Arguments are forwarded by position to setDisplayRect(x, y, w, h).
   */
  public void sendMouseMove(int x, int y, int width, int height) {

    getConsolePanel().
      getActiveProtocolHandler().
      getOptions().
      setDisplayRect(x, y, width, height);



  }

  public void sendKeyEvent(int keyStrokeID) throws IOException {

      // Only the low 8 bits of keyStrokeID reach the stream, so 0x141 is sent as 0x41.
      getConsolePanel().
                 getActiveProtocolHandler().
                 writeByte((byte)keyStrokeID);

  }

  public void sendSetEncodings(short newenc) throws IOException {
    getConsolePanel().
      getActiveProtocolHandler().
      writeShort(newenc);

  }

  /**
   * Sends a pointer event through the active protocol.
   */
  public void sendPointerEvent(boolean absolute, int xPos, int yPos, int wheelRotation, int buttonMask) throws IOException {

    // Forwarded by position, as the mouse handlers send them: absolute flag, position, wheel
    // rotation and button mask.
    getConsolePanel().
      getActiveProtocolHandler().
      getOptions().
      writePointerEvent(absolute, xPos, yPos, wheelRotation, buttonMask);

  }

  public ScreenRenderer getFramebufferInfo() {
    return getConsolePanel().getSession();

  }


  public void idle() {
  }


  public URL getCodeBase() {
    return getConsolePanel().getUrl();
  }


  public int getDepth() {
    return (getConsolePanel().getConnectionOptions()).redirectionDriveCount;
  }

  public ConnectionSettings getServerProfile() {

    return getConsolePanel().getConnectionOptions();

  }




}
