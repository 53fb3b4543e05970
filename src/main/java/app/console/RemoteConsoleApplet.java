package app.console;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import netscape.javascript.JSObject;

/**
 * Applet host for the console panel. In frame mode the applet paints only a background colour, a
 * logo or a status line, and mouse clicks follow the logo URL. Otherwise the panel is added to the
 * applet and the normal applet painting runs.
 */
public class RemoteConsoleApplet extends Applet implements ModeListener, AppletHost {

  // gui attributes
  private AppletPanel consolePanel;

  // Image shown on window
  private Image logoImage = null;
  
  // Image shown on window when we are disconnected
  private Image logoOffImage = null;
  
  // URL when pressing on window
  private URL logoUrl = null;
  
	// bool flag to tell us which mode we are in
	boolean inFrame;  
  
  /**
   * Set through setConnected. It chooses which logo image and which status message paint() shows.
   */
  private boolean connected = false;

  // Background color for logo
  private Color backgroundColor;
  
  private String connectingMessage = Messages.translate("KVM Console connecting..."); 
  private String connectedMessage = Messages.translate("KVM Console connected!");
  private String disconnectedMessage = Messages.translate("KVM Console disconnected!");
  
  /**
   * Sentinel value meaning the status text x position must be measured again on the next paint.
   */
  private static final int NO_POSITION = 9999;
  private int textX = NO_POSITION;
  
	private JSObject browserWindow = null;

  public RemoteConsoleApplet() {
    // Enables mouse events on the applet itself, so processMouseEvent gets clicks and enter/exit
    // events without any listener.
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    setLayout(new BorderLayout());
  }

  public void init() {
    try {
      // A failure while reading parameters is only printed. The applet stays up with whatever was
      // set before the failure.
      applyParameters();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
	}

	/**
	 * Read parameters, create main panel, and start applet.
	 *
	 */
  private void applyParameters() throws Exception {

	  // get language
	  String lang = readParameter("LANGUAGE", false);
	  
	  // set language
	  if (lang != null) {
	  	Messages.setLanguage(lang);
	  
	    // The field initialisers ran before LANGUAGE was read, so the messages are translated
	    // again in the new language.
	    this.connectingMessage = Messages.translate("KVM Console connecting..."); 
	    this.connectedMessage = Messages.translate("KVM Console connected!");
	    this.disconnectedMessage = Messages.translate("KVM Console disconnected!");
	  }

    // determine whether we're in window mode
    String inFrameString = readParameter("InFrame", false);
    // Only the exact, case-sensitive value "yes" selects frame mode.
    if (inFrameString != null && inFrameString.equals("yes"))
    	inFrame = true;
    else
    	inFrame = false;
    
    consolePanel = new AppletPanel(this, this);
    // The panel is not inside the applet while it starts, so it takes the applet's locale; without
    // one, AppletPanel's getLocale loop waits 5 s and falls back to Locale.US.
    try {
      consolePanel.setLocale(getLocale());
    } catch (IllegalComponentStateException noParent) {
    }

    // In frame mode the panel is never added to this applet. Only the else branch below adds it.
    consolePanel.startAppletWithContext(inFrame, getCodeBase(), getAppletContext());

		// applet is running as a window, configure window-specific values
		if (inFrame) {
			// If getting the window fails, browserWindow stays null and closeWindow does nothing.
			try {
				browserWindow = JSObject.getWindow(this);
			} catch (Throwable e) {}
			
			// setup URL to visit upon window closure if necessary
			String onCloseUrl = readParameter("OnCloseURL", false);
			if (onCloseUrl != null) {
				String target = readParameter("OnCloseURLTarget", false);
				consolePanel.postMessage(onCloseUrl, target);
			}
		
			try {
        // Drops the first character and reads the rest as hex, so "#336699" gives 0x336699. A
        // missing or non-hex bgcolor ends in the outer catch, and then no logo and no logo URL are
        // set.
        String s = readParameter("bgcolor",false).substring(1);
        backgroundColor = new Color(Integer.valueOf(s, 16).intValue());
  
  			try {
  			  String url = readParameter("logo",false);
  			  if (url != null && url.length() > 0) {
  			    // Logo paths are resolved against the code base, so relative names work.
  			    URL srmUrl = new URL(getCodeBase(), url);
            System.out.println(srmUrl);
  			    logoImage = getImage(srmUrl);
  			  }
  			} catch (MalformedURLException me) {
  			}
  			
  			try {
          String url_off = readParameter("logo_off",false);
          if (url_off != null && url_off.length() > 0) {
            URL srmUrl = new URL(getCodeBase(), url_off);
            System.out.println(srmUrl);
            logoOffImage = getImage(srmUrl);
          }
        } catch (MalformedURLException me) {
        }
  
  			try {
          // A missing logourl makes new URL(null) throw MalformedURLException. logoUrl stays null,
          // and clicks and cursor changes do nothing.
          logoUrl = new URL(readParameter("logourl", false));
        } catch (MalformedURLException me) {
  			}
      } catch(Exception e) {
        System.out.println("rca: ERROR: "+e);
      }

		// applet is running in a panel on a web page, no window-specific config
		} else {
      add(consolePanel, BorderLayout.CENTER);
		}
  }
  
  /**
   * Closes the browser window, if one is known.
   *
   */
  public void closeWindow() {
  	if (browserWindow != null)
			browserWindow.eval("window.close()");
  }

  public void destroy() {
  	// perform cleanup processes if neccesary
  	if (consolePanel != null) {
  	  consolePanel.dispose();
  	}
    consolePanel = null;
  
    if (logoImage != null) {
      logoImage.flush();
    }
    if (logoOffImage != null) {
      logoOffImage.flush();
    }
  }

  public void setConnected(boolean b) {
    connected = b;
    // make sure the label position is updated
    textX = NO_POSITION;
    repaint();
  }

  public void paint(Graphics g) {
    // if not running as a window, regular java applet framework will
    // take care of everything
    if (inFrame) {
      Image im = (connected) ? logoImage : logoOffImage;
      Dimension d = getSize();
      g.setColor(backgroundColor);
      g.fillRect(0,0,d.width, d.height);
      if (im != null) {
        int x = 0;
        int imageWidth = im.getWidth(this);
        if (imageWidth > 0) {
          // Centres the image once its width is known, e.g. a 300 px image in a 400 px applet
          // gives x = 50. While the image is loading getWidth returns -1, so it is drawn at x = 0
          // and the applet, as image observer, repaints when loading is done.
          x = (d.width - imageWidth) / 2;
        }
        g.drawImage(im, x, 0, backgroundColor, this);
      }
      // only display connecting etc message if we have no custom logo
      g.setColor(Color.black);
      if (consolePanel.isConnected() && im == null) {
        String s = connected ? connectedMessage : disconnectedMessage;
        if (NO_POSITION == textX) {
          FontMetrics fm = g.getFontMetrics();
          int strWidth = fm.stringWidth(s);
          // Measured once and cached until setConnected resets textX, e.g. a 160 px text in 400 px
          // gives 120.
          textX = (d.width - strWidth) / 2;
        }
        g.drawString(s, textX, consolePanel.getTextBaseline(d.height));
      }
    } else {
      super.paint(g);
    }
  }

  public void processMouseEvent(MouseEvent e) {
    switch(e.getID()) {
    case MouseEvent.MOUSE_CLICKED:
      if (logoUrl != null) {
        // "_top" makes the whole browser window navigate, not just the frame holding the applet.
        getAppletContext().showDocument(logoUrl, "_top");
      }
      break;
    case MouseEvent.MOUSE_EXITED:
      if (logoUrl != null) {
        // The cursor changes only when a logo link exists, so a hand cursor always means a click
        // goes somewhere.
        setCursor(Cursor.getDefaultCursor());
      }
      break;
    case MouseEvent.MOUSE_ENTERED:
      if (logoUrl != null) {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      }
      break;
    default:
      break;
    }
  }

  /**
   * display error on screen with message mesg and stop the current thread
   */
  public void parameterError(String mesg) {
    System.out.println(mesg);
    add(new Label(Messages.translate("Fatal Error:") + " " + mesg));
    // Stops the thread that asked for the parameter, so the caller never goes on with the missing
    // value. The label stays as the visible error.
    Thread.currentThread().stop();
  }

  /**
   * look up the value for parameter NAME. If REQUIRED, report a
   * parameter error if NAME isn't found.
   */
  public String readParameter(String name, boolean required) {
  	String parameter = null;
  	
  	// "connection." names are looked up inside the single "connection" parameter. The 11-character
  	// prefix is removed and the text between name=" and the next quote is taken, e.g. 'port="443"'
  	// gives "443" for "connection.port"; a longer key ending in the name, as SessionID for ID, does
  	// not match. If the parameter or the name is absent, the exception is swallowed and the result
  	// is null.
  	if (!name.startsWith("connection."))
  		parameter = getParameter(name);
  	else {
  		name = name.substring(11);
  		String param = getParameter("connection");
  		if (param != null)
  			param = param.replaceAll("\n", "");
  		try {
  				parameter=(param.split("(?<!\\w)"+name+"=\"")[1]).split("\"")[0];
  		} catch (Exception e) {
  		}
  	}
  	
    // fatal error if required and no value given
    if (parameter == null && required)
      parameterError(MessageFormat.format(Messages.translate("Required Applet parameter \"{0}\" not found"), new String[]{name}));

    return parameter;
  }

  /**
   * Counts prefix0, prefix1, ... up to the first gap. If required, one extra null slot is
   * appended, e.g. ITEM0 and ITEM1 give a length of 3 with the last entry null.
   */
  public String[] readArrayParameter(String prefix, boolean required) {
    int count = 0;
    while(null != getParameter(prefix+count)) {
      count++;
    }
    if (required) count++;

    String[] result = new String[count];
    for(int i=0;i<count;i++) {
      result[i] = getParameter(prefix+i);
    }
    return result;
  }

  public String getRemoteHost() {
    // Host and port come from where the applet was loaded. getPort returns -1 when the code base
    // URL has no explicit port.
    return getCodeBase().getHost();
  }

  public int getRemotePort() {
    return getCodeBase().getPort();
  }
}
