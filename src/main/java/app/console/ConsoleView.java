/*
 * AWT panel that shows the remote desktop through a ScreenView painter and turns local input into
 * console input. Mouse events go to the mouse handler; key events are translated to key numbers
 * and passed to the key handler, and each translated key also drives two hotkey combinations, one
 * that resyncs the mouse cursor and one that toggles full screen. The remote size is scaled by
 * scaleX and scaleY, either fixed, fitted to the viewport or fitted to the monitor, and the
 * console panel is asked to size its window to match. setConnection must run before any input is
 * forwarded, and setMouseHandler before the first mouse event.
 */
package app.console;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

import nn.pp.rckbd.KbdFactory;
import nn.pp.rckbd.KeyEventHandler;
import nn.pp.rckbd.KeyTranslator;
import nn.pp.rckbd.KeyTranslator_ja;

public class ConsoleView extends Panel implements PointSupplier {
    
  boolean viewOnly = false;

  ServerConsolePanelBase base;
  PrintStream logStream;

  RfbThread connection;

  KeyEventHandler keyHandler;
  KeyTranslator keyTranslator;
  MouseHandlerBase mouseHandler;
  Locale locale;

  /**
   * Maps each mouse-sync hotkey number (Short) to whether it is currently held (Boolean).
   */
  Hashtable mouseSyncKeys;
  /**
   * True while the combination is armed: it fires once when every key is held and re-arms only
   * after every key is released.
   */
  boolean mouseSyncPending;

  Hashtable fullscreenKeys;
  boolean fullscreenPending;
  /**
   * Set when the fullscreen combination completes; the toggle itself happens when the keys are
   * later all released.
   */
  boolean fullscreenActive;
  
  int reserved;

  String[] commandArgs;

  ScreenView painter;


  /**
   * Desktop size reported by the server; scaledSize is this times scaleX and scaleY, truncated to
   * whole pixels.
   */
  Dimension remoteSize;
  Dimension scaledSize;

  double scaleX=1.0;
  double scaleY=1.0;

  /**
   * True when scaling is 1:1; paint passes its negation to the painter as the scale flag.
   */
  boolean unscaled = true;
  boolean fitToWindow = false;
  boolean showRemoteCursor = false;
  boolean debug = false;

  int scratch = 0;

  public ConsoleView(ServerConsolePanelBase base,
                      Locale locale,
                      PrintStream logStream, 
                      int width, int height,
                      boolean viewOnly,
                      KeyEventHandler keyHandler,
                      String mouseSyncHotkeys,
                      String fullscreenHotkeys) {
    this.logStream = logStream;
    this.viewOnly = viewOnly;

    this.keyHandler = keyHandler;

    this.base = base;
    this.locale = locale;

    // Any Throwable here, including a missing method, is ignored, so construction goes on without
    // it.
    try { 
      enableInputMethods(false);
    } catch (Throwable notAvailable) {
    }

    this.keyTranslator = KbdFactory.getInstance().getKeyTranslator(keyHandler.getActualLayout().getName(),locale);

    this.remoteSize = new Dimension(width, height);
    this.scaledSize = remoteSize;

    long mask = 
      java.awt.AWTEvent.MOUSE_EVENT_MASK |
      java.awt.AWTEvent.MOUSE_MOTION_EVENT_MASK |
      java.awt.AWTEvent.MOUSE_WHEEL_EVENT_MASK |
      java.awt.AWTEvent.KEY_EVENT_MASK |
      java.awt.AWTEvent.FOCUS_EVENT_MASK;

    enableEvents(mask);


    // A bad hotkey string is logged rather than thrown; the table then keeps the keys parsed
    // before the bad token.
    try {
      setMouseSyncHotkeys(mouseSyncHotkeys);
    } catch (ParseException exc) {
      logStream.println(Messages.translate("Console: Mousesync hotkey error:")+" "+exc);
    }
    try {
      setFullscreenHotkeys(fullscreenHotkeys);
    } catch (ParseException exc) {
      logStream.println(Messages.translate("Console: Fullscreen hotkey error:")+" "+exc);
    }
  }

  public void setConnection(RfbThread connection) {
    // Detaching the old connection first keeps keystrokes from reaching two sessions.
    if (this.connection != null) keyHandler.removeKeyboardListener(this.connection);
    this.connection = connection;
    keyHandler.addKeyboardListener(this.connection);
    // The painter is the connection's active renderer; ConsoleSession.selectRenderer later
    // replaces it through setPainter when renderers are swapped.
    this.painter = connection.createRenderer();
    this.painter.setEnabled(showRemoteCursor);
    // and the protocol the monitor-only state (MONITOR_MODE at start)
    connection.writer.setViewOnly(viewOnly);
  }

  public void setPainter(ScreenView painter) {
    this.painter = painter;
  }

  public void setMouseHandler(MouseHandlerBase mouseHandler) {
    this.mouseHandler = mouseHandler;
  }

  public void update(Graphics g) {
    paint(g);
  }

  public void paint(Graphics g) {
    // Nothing is drawn until a painter is set; scaledSize gives the painter the target area.
    if (painter != null) {
      painter.paint(g,!unscaled,scaledSize);
    }
  }

  public String toString() {
    if (connection == null) return Messages.translate("Console not connected");

    return MessageFormat.format(Messages.translate("Console({0}): Desktop size is {1} x {2}"), new Object[] {
				               connection,
				               new Integer(remoteSize.width),
                       new Integer(remoteSize.height)
      });
  }

  public Dimension getPreferredSize() {
    return scaledSize;
  }

  public Dimension getMinimumSize() {
    return scaledSize;
  }

  public void setKeyboardLocale(Locale locale) {
    this.keyTranslator = KbdFactory.getInstance().getKeyTranslator(keyHandler.getActualLayout().getName(),locale);
  }

  public void setViewOnly(boolean viewOnly) {
    this.viewOnly = viewOnly;
    if (connection != null) {
      connection.writer.setViewOnly(viewOnly);
    }
  }

  /**
   * Acts only when forced or when dim differs from the current remote size. In fit-to-window mode
   * the scale is recomputed from the viewport; otherwise the scale is kept and the window is
   * resized, e.g. 1280x1024 at scale 0.5 asks for a 640x512 view.
   */
  public void resize(Dimension dim, boolean forced) {
    if (forced || 
        dim.width != remoteSize.width || 
        dim.height != remoteSize.height) {
      remoteSize = dim;
      if (painter != null) painter.setPreferredSize(remoteSize);
      if (fitToWindow) {
        applySize(base.getViewportSize());
      } else {
        Dimension size = computeSize(dim.width,dim.height);
        base.fitWindowToView(size);
      }
      logStream.println(this);
    }
  }

  public void resetSize() {
    resize(remoteSize,true);
  }

  public void setShowCursor(boolean show) {
    showRemoteCursor = show;
    if (painter != null) painter.setEnabled(show);
  }

  /**
   * Factors within 5% of 1 on both axes snap to exactly 1.0, e.g. 1.03 by 0.98 becomes unscaled;
   * if the view is already unscaled the call returns before any resizing. Any other pair is used
   * as given. The window is refitted only outside fit-to-window mode, where the viewport decides
   * the size.
   */
  public void setScale(double x, double y) {
    // closer to 1:1 ratio
    // is pretty much unscaled
    if (x > 0.95 && x < 1.05 &&
        y > 0.95 && y < 1.05) {
      if (!unscaled) {
        unscaled = true;
        scaleY=1.0;
        scaleX=1.0;
      } else {
        // it's already unscaled so don't do anything
        return;
      }
    } else {
      unscaled = false;
      scaleX=x;
      scaleY=y;
    }

    Dimension size = computeSize(remoteSize.width,remoteSize.height);
    if (!fitToWindow) {
      base.fitWindowToView(size);
    }
  }

  /**
   * screenSize is only printed in debug output; the factors come from the monitor size. With
   * forceToMonitor, a 1600x900 remote (ratio 1.78) on a 1280x1024 monitor (ratio 1.25) is the
   * wider one, so both factors are 1280/1600 = 0.8, giving 1280x720. Without it the axes scale
   * apart: 0.8 and 1024/900, about 1.138.
   */
  public void fitScreen(Dimension screenSize, boolean forceToMonitor) {
  /*  forceToMonitor - if set, the remote aspect ratio is kept when scaling to the monitor,
      otherwise width and height are scaled separately */

    Dimension monitor = Toolkit.getDefaultToolkit().getScreenSize();

    if (debug) {
      System.out.println("frame size = " + screenSize.width + "x" + screenSize.height);
      System.out.println("remote size = " + remoteSize.width + "x" + remoteSize.height +
              " (aspect ratio = " + ((double)remoteSize.width / (double)remoteSize.height) + ")");
      System.out.println("monitor size = " + monitor.width + "x" + monitor.height +
              " (aspect ratio = " + ((double)monitor.width / (double)monitor.height) + ")");
    }

    // Cleared even when the computed factors come out as 1.0, so the painter gets the scale flag
    // after this call.
    unscaled = false;

   /*  scale will be how many percent of the remote screen can fit on the monitor  */

    if (forceToMonitor) {
      if (((double)remoteSize.width / (double)remoteSize.height) >
              ((double)monitor.width / (double)monitor.height)) {
        scaleX = ((double)monitor.width) / (double)remoteSize.width;
        scaleY = scaleX;
      } else {
        scaleY = ((double)monitor.height) / (double)remoteSize.height;
        scaleX = scaleY;
      }
  } else {
      scaleX = ((double)monitor.width) / (double)remoteSize.width;
      scaleY = ((double)monitor.height) / (double)remoteSize.height;
    }

    if (debug) {
      System.out.println("final scaleX = " + scaleX + " scaleY = " + scaleY);
    }

    Dimension size = computeSize(remoteSize.width, remoteSize.height);
    this.setBackground(Color.BLACK);
    if (!fitToWindow) {
      // Unlike setScale and resize, this uses setWindowSize rather than fitWindowToView.
      base.setWindowSize(size);
    }
  }
  /**
   * Exposes the current scale factors as the x and y of a point.
   */
  public Point2D.Double getPoint() {
    return new Point2D.Double(scaleX,scaleY);
  }

  public void setFitToWindow(boolean fitToWindow) {
    // Repeating the current mode does nothing; leaving the mode returns to 1:1 through setScale.
    if (fitToWindow == this.fitToWindow) return;

    this.fitToWindow = fitToWindow;
    if (this.fitToWindow) {
      applySize(base.getViewportSize());
    } else {
      setScale(1,1);
    }
  }

  /**
   * Per-axis ratio of viewport to remote size, e.g. an 800x600 viewport over a 1024x768 desktop
   * gives 0.78125 on both axes.
   */
  private void applySize(Dimension dim) {
    setScale(dim.width/(double)remoteSize.width,dim.height/(double)remoteSize.height);
  }

  /**
   * The cast truncates, e.g. 0.9 times 1023 = 920.7 gives 920. The result also becomes the panel's
   * own size and its preferred and minimum size.
   */
  private Dimension computeSize(int rwidth, int rheight) {
    scaledSize = new Dimension((int)(scaleX*rwidth),(int)(scaleY*rheight));
    setSize(scaledSize);
    return scaledSize;
  }

  /**
   * super.processEvent is never called, so listeners on this panel receive none of these events.
   * Any exception is printed and swallowed, so event dispatch continues.
   */
  public void processEvent(AWTEvent e) {
    boolean altGrPressed = false;
    if (connection == null) return;
    if (debug && (e instanceof KeyEvent)) logStream.println(e);
    try {

    int id = e.getID();
    // The cast expects resize events to come from the console panel, which supplies the viewport
    // size.
    if ((e instanceof ComponentEvent) &&
        (id == ComponentEvent.COMPONENT_RESIZED) &&
        fitToWindow) {
      applySize(((ServerConsolePanelBase)e.getSource()).getViewportSize());
    }
    if (e instanceof MouseEvent) {
      MouseEvent me = (MouseEvent)e;

      mouseHandler.handleMouse(me);
      return;
    } else if (e instanceof KeyEvent) {
      KeyEvent ke = (KeyEvent)e;

      Short key;
      // A null result means the event has no key number; typed events that land here are dropped
      // without a message.
      if (null != ((key = keyTranslator.translateKeyEvent(ke,base.numLockState)))) {
        if (debug) System.out.println("Key Translator "+keyTranslator.getLocale()+
			                              " found key number: " + (key));

        // AltGr is down on the keyboard but not in the key handler: press it there first
        if (ke.isAltGraphDown() && (key.intValue() != 57) && (!keyHandler.altgrFlag) && (id == KeyEvent.KEY_PRESSED)) {
          keyHandler.pressed(new Short((short)57), keyHandler.KEYBOARD);
          altGrPressed = true;
        }

        // handle mouse synchronisation and fullscreen hotkeys
        handleSyncKey(key,id);
        handleFullscreenKey(key,id);

      // Japanese keyboard with a kanji/kana or undefined key:
      // only the press is forwarded, as a typed event
      if (keyTranslator instanceof KeyTranslator_ja &&
          (key.intValue() >= 108 || key.intValue() == 0)) {
        if (id == KeyEvent.KEY_PRESSED)
          keyHandler.handleHardKbdEvent(key,KeyEvent.KEY_TYPED);
        } else {
        keyHandler.handleHardKbdEvent(key,id);
      }
        // release the AltGr key pressed above
        if (altGrPressed) {
          keyHandler.released(new Short((short)57),keyHandler.KEYBOARD);
          altGrPressed = false;
        }
	      ke.consume();
      } else {
        // Only non-typed events without a key number are reported.
        if (KeyEvent.KEY_TYPED != id) {
          System.out.println("ERROR: no key number found for "+e);
        }
      }
      return;
    } else if (e instanceof FocusEvent) {
      // Any focus change releases every held key, so no key stays marked as held when focus moves.
      keyHandler.releaseAllKeys();
    }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Returns {fire, pending}. A press or release of a listed key updates its entry, and other keys
   * change nothing. When every entry is true and pending is set, fire becomes true and pending
   * clears; when every entry is false, pending is set again. With keys 1d and 38, pressing both
   * fires once, releasing one leaves pending false, and releasing the other re-arms. A null or
   * empty table never fires and returns pending unchanged.
   */
  private boolean[] updateSync(Hashtable keys, Short key, int id, boolean pending) {
    boolean updateCursor = false;
    if (keys != null && 
        !keys.isEmpty()) {
      switch (id) {
      case KeyEvent.KEY_PRESSED:
	if (keys.containsKey(key)) {
	  keys.put(key,new Boolean(true));
        }
        break;
      case KeyEvent.KEY_RELEASED:
	if (keys.containsKey(key)) {
	  keys.put(key,new Boolean(false));
	}
	break;
      }

      if (!keys.contains(new Boolean(false))) { // all hotkeys have been pressed
	if (debug) System.out.println("Sync: all keys pressed");
	if (pending) { // user triggered sync
	  updateCursor = true;
	  pending = false;
	}
      }

      if (!keys.contains(new Boolean(true))) {
	pending = true;
      }
    }

    boolean[] ret = new boolean[2];
    ret[0] = updateCursor;
    ret[1] = pending;
    
    return ret;
  }

  /**
   * The cursor update runs as soon as the combination is complete.
   */
  public void handleSyncKey(Short key, int id) {
    boolean[] ret = updateSync(mouseSyncKeys, key, id, mouseSyncPending);
    if (ret[0]) mouseHandler.updateCursor();
    mouseSyncPending = ret[1];
  }

  /**
   * Completing the combination only marks it active. The toggle runs on the later call that finds
   * all keys released and the combination re-armed, and then the mark is cleared.
   */
  public void handleFullscreenKey(Short key, int id) {
    boolean[] ret = updateSync(fullscreenKeys,key,id,fullscreenPending);
    if (ret[0]) fullscreenActive = true;
    fullscreenPending = ret[1];

    if (!ret[0] && ret[1] && fullscreenActive) {
      base.toggleFullScreen();
      fullscreenActive = false;
    }
  }

  /**
   * Tokens are whitespace-separated hexadecimal key numbers, each entered as not held, e.g. "1d
   * 38" gives 29 and 56. A null list leaves the table empty, which disables the combination. A bad
   * token throws with error offset 0 and keeps the tokens read before it; a repeated token just
   * overwrites its entry.
   */
  private void parseKeyList(Hashtable keys, String keyList) 
    throws ParseException 
  {
    if (keyList == null) return;
    StringTokenizer tokenizer = new StringTokenizer(keyList);
    while (tokenizer.hasMoreTokens()) {
      try {
	int keyNo = Integer.parseInt(tokenizer.nextToken(),16);
	if (debug) System.out.println("Sync: parsed keyNo: "+keyNo);
	keys.put(new Short((short)keyNo),new Boolean(false));
      } catch (NumberFormatException e) {
	throw new ParseException(keyList,0);
      }
    }
  }

  /**
   * Replaces any previous combination and arms it.
   */
  public void setMouseSyncHotkeys(String keyList) 
    throws ParseException 
  {
    mouseSyncPending = true;
    mouseSyncKeys = new Hashtable();
    parseKeyList(mouseSyncKeys, keyList);
  }

  public void setFullscreenHotkeys(String keyList) throws ParseException {
    fullscreenPending = true;
    fullscreenKeys = new Hashtable();
    parseKeyList(fullscreenKeys, keyList);
  }

  /**
   * Sends the port number as a short on the connection; without a connection nothing is sent, and
   * write errors are only logged.
   */
  public void switchPort(short portNo) {
    if (connection == null) return;
    try {
      connection.writeShort(portNo);
    } catch (IOException exc) {
      logStream.println(Messages.translate("Console: Kvm port switch error:")+" "+exc.getMessage());
    }
  }
}
