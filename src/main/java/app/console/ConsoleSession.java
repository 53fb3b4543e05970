/*
 * Base for one remote console connection: it holds the protocol options object, keeps up to two
 * screen renderers and wires them, the mouse handlers, chat, traffic counters and video settings
 * to that options object through updateDisplay. selectRenderer creates the colour or byte renderer
 * on first use, caches it and can make it the active one painted by the view. toggleRenderer swaps
 * between the two and asks for a full screen refresh. Subclasses supply the handshake, the
 * encoding messages and byte output, and onFinish tears down the active renderer and reports the
 * end of the connection.
 */
package app.console;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

abstract public class ConsoleSession extends RfbThread implements ActionListener {
  
  RfbProtocol options;

  /**
   * Active renderer handed to the view; null until selectRenderer makes one the default.
   */
  ScreenRenderer renderer=null;
  /**
   * Cached per kind, so switching back reuses the same instance; created lazily by selectRenderer
   * through buildRenderer.
   */
  private ScreenRenderer colorRenderer=null;
  private ScreenRenderer byteRenderer=null;
  UrlPanelBase frameSource;

  boolean encodingsChanged = false;
  boolean sessionOpen = false;

  protected boolean requested = false;
  protected DelayedTimer kvmChannel;
  protected Socket socket = null;

  /**
   * -1 until setServerVersion is called.
   */
  int serverMajor = -1, serverMinor = -1;
  
  public ConsoleSession(RfbThread parent, ConnectionSettings settings) {
    super(parent, settings);
  }

  public ConsoleSession(ServerConsolePanelBase console,
      ConsoleView view,
      ChatDialog chat,
			TrafficStatus trafficStatus,
      VideoSettingsFrame videoSettings,
      MouseHandlerBase absoluteMouseHandler,
			MouseHandlerBase relativeMouseHandler,
      PrintStream errorStream,
      ConnectionSettings settings) {
    super(console,view,chat,trafficStatus,videoSettings,absoluteMouseHandler,relativeMouseHandler,errorStream,settings);
  }

  public ConsoleSession() {}

  public void setSocket(Socket socket) {
    this.socket = socket;
  }
  
  void setServerVersion(int major, int minor) {
  	serverMajor = major;
  	serverMinor = minor;
  }

  abstract public void initialize(ServerConsolePanelBase console,
			ConsoleView view,
			ChatDialog chat,
			TrafficStatus trafficStatus,
			VideoSettingsFrame videoSettings,
			MouseHandlerBase absoluteMouseHandler,
			MouseHandlerBase relativeMouseHandler,
			PrintStream errorStream,
			ConnectionSettings settings);

  /**
   * Returns the active renderer, or null if none has been selected yet; ConsoleView.setConnection
   * stores the result as its painter.
   */
  public ScreenView createRenderer() {
    return renderer;
  }

  public RfbProtocol getOptions() {
    return options;
  }

  protected abstract void handshake() throws IOException;

  /**
   * Only notifies the console panel; unlike onFinish it leaves the renderer and any parent session
   * alone.
   */
  protected void release() {
    console.onDisconnected(this);
      }

  /**
   * Needs a non-null renderer; the parent, if there is one, is asked to refresh its display before
   * the panel is told.
   */
  protected void onFinish() {
    renderer.disconnect();
    if (parent != null) parent.updateDisplay();
    console.onDisconnected(this);
  }

  /**
   * Points every stream and display object at the current options. renderer,
   * absoluteMouseHandler and trafficStatus must be set; chat, relativeMouseHandler and
   * videoSettings may be null.
   */
  public void updateDisplay() {
    renderer.setSource(options);
    if (chat != null) chat.setSession(options);
    absoluteMouseHandler.setHandler(options);
    if (relativeMouseHandler != null) relativeMouseHandler.setHandler(options);
    trafficStatus.setCounters(options.input,options.output);
    if (videoSettings != null) videoSettings.setConnection(options);
    view.setConnection(this);
    log.println(view);
  }

  /**
   * Only records that an action event arrived; nothing in this class reads or clears the flag.
   */
  public void actionPerformed(ActionEvent e) {
    requested = true;
  }

  abstract public void setEncodingEnabled(boolean enable) throws IOException;

  abstract void sendEncodings() throws IOException;
  abstract void markEncodingsChanged() throws IOException;

  abstract void writeByte(byte b) throws IOException;

  /**
   * Debug switch between the byte and the colour renderer: the new renderer sends its pixel
   * format and the whole screen is requested again.
   */
  void toggleRenderer() {
    // Picks the other kind: 8 selects the byte renderer, 16 the colour renderer, and true makes it
    // active. updateDisplay then points the new renderer and the view at the options before the
    // pixel format is sent.
    selectRenderer(renderer == colorRenderer ? 8 : 16, true);
    updateDisplay();
    try {
      renderer.sendPixelFormat();
      options.requestRefresh();
    } catch (IOException e) {
      log.println(Messages.translate("Unable to send Full Framebuffer Update Request message") + " " + e);
    }
  }

  public void onStateChange(boolean hidden) {
    if (renderer != null) renderer.setHidden(hidden);
  }

  public String toString() {
    // writer comes from RfbThread; while it is null the session counts as unconnected and options
    // is not consulted.
    if (writer == null) return Messages.translate("not connected");
    else return options.getStatusText();
  }

  /**
   * desired is an encoding number: 16 chooses the colour renderer and any other value, e.g. 8, the
   * byte renderer. With setDefaultRenderer false the renderer is only created and returned,
   * without becoming active.
   */
  ScreenRenderer selectRenderer(int desired, boolean setDefaultRenderer){
    Dimension  lastsize = null;
    if (renderer != null) {
      // Size of the outgoing renderer, carried over so the display keeps its dimensions after a
      // swap.
      lastsize = renderer.size;
    } 
    
   	ScreenRenderer selected;
    // encoding 16 is drawn by the color renderer, all others by the byte renderer
    if (desired == 16) {
      if (colorRenderer == null) {
        colorRenderer = buildRenderer(view,true);
        // attach the new renderer to the protocol object
        colorRenderer.setSource(options);
      }
      selected = colorRenderer;
    } else {
      if (byteRenderer == null) {
        byteRenderer = buildRenderer(view,false);
        // attach the new renderer to the protocol object
        byteRenderer.setSource(options);
      }
      selected = byteRenderer;
    }
    // avoid unnecessary swapping of renderers
    if (setDefaultRenderer && renderer != selected) {
    	System.out.println("Switching to new RFB Renderer: "+selected);
      renderer = selected;
     	view.setPainter(renderer);
     	if (lastsize != null) {
      	renderer.setPreferredSize(lastsize);
     }
    }
    return(selected);
  }

  /**
   * Besides returning the new renderer, this stores it in colorRenderer or byteRenderer; the Java
   * 1.4+ check picks between two implementations of each kind.
   */
  private ScreenRenderer buildRenderer(Component component, boolean isColor) {
    ScreenRenderer renderer;
    if (isColor && Config.getInstance().isJava14Plus()) {
      colorRenderer=renderer=new VolatileScreenPanel(component);
    } else if (isColor) {
      colorRenderer=renderer=new DoubleBufferedCanvas(component);
    } else if (Config.getInstance().isJava14Plus()) {
      byteRenderer=renderer=new J14ByteColorRFBRenderer(component);
    } else {
      byteRenderer=renderer=new J11ByteColorRFBRenderer(component);
    }
    return renderer;
  }
  
}
