/*
 * Builds and runs the AWT panel of a remote console: a toolbar and status panel on top, the remote
 * view in the center (inside a ScrollPane while scroll mode is on), and log output with small
 * status buttons below. initialize must run first. It creates the buttons, view and mouse
 * handlers, and calls the subclass hooks buildMenus and buildOptionsMenu, which choose the add*
 * helpers that fill the options popup. setConnectionOptions then negotiates and starts a session.
 * actionPerformed and itemStateChanged route button and menu input to the view, the mouse
 * handlers, the encoding and the session settings, then hand focus back through visit.
 */
package app.console;

import java.awt.AWTEvent;
import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import nn.pp.rckbd.KbdFactory;
import nn.pp.rckbd.KeyEventHandler;
import nn.pp.rckbd.SoftKbd;

/**
 * Base panel for the remote console.
 */
public abstract class ServerConsolePanelBase extends Panel
        implements ComponentVisitor, ItemListener, ActionListener  {
    public static final boolean DEBUG=false;
    /**
     * Static, so the layout chosen by the most recent initialize is shared by every panel in the
     * VM. A null or one-character initial layout falls back to pc104, while a two-character name
     * such as de is kept.
     */
    public static String currentLayout;
    private static final int DEFAULT_STATE_COUNT = 4;


    /**
     * Scale radio items. itemStateChanged compares the event source against each of them by
     * identity, so while addScalingMenu has not run they stay null and no scaling branch can fire.
     */
    private MenuItem scale100Item, scale50Item, scale25Item,
            scale150Item, scaleToFitItem;

    private MenuItem readabilityItem;
    /**
     * Holds the scale item last applied, so choosing the scale already in effect skips the rescale
     * and only re-checks the item.
     */
    private MenuItem selectedScaleItem = scale100Item;
    private Menu scalingMenu, softKbdMappingMenu;
    private MenuItem localKbdMenu;
    private String layoutName;
    private Locale locale, softKbdLocale, localKbdLocale;
    /**
     * panelHidden and scrollMode record the current layout, so setPanelHidden and setScrollMode
     * return early when asked for the state already in effect.
     */
    private boolean panelHidden = false;
    private boolean scrollMode = false;
    private boolean scrollPending = false;
    /**
     * The HotkeyPanel shown in the north panel, either west or south depending on labelSide.
     */
    private HotkeyPanel statusPanel;
    /**
     * Cached BorderLayout constant chosen by getLabelSide; relocateStatusLabel compares it by
     * reference against a freshly computed value.
     */
    private String labelSide;
    private KeyEventHandler keyHandler;
    /**
     * The soft keyboard window is created on the first show, then hidden, disposed and set to null
     * when unchecked, so each later show builds a new one.
     */
    private Window softKbdWindow = null;
    private SoftKbd softKeyboard = null;
    private ConnectionSettings connectionOptions;
    private Component unusedComponent;
    private ScrollPane scrollPane;
    private ChatDialog chatWindow;
    private String sessionTitle;
    private MenuItem localCursorItem;

    private Image buttonsImage, wlanImage, shareModeImage;
    private CheckboxMenuItem monitorOnlyItem, spareItem;
    private CheckboxMenuItem exclusiveItem = null;
    private CheckboxMenuItem chatWindowItem;
    private CheckboxMenuItem softKbdItem;
    private CheckboxMenuItem videoSettingsItem;
    private ImageButton mouseButton = null;
    private ImageButton wlanButton = null;
    private Tooltip wlanLabel = null;
    private ImageButton shareModeButton = null;

    /**
     * Every image button shares this size, set to 30 by 26 in initialize.
     */
    private Dimension buttonSize;

    private MenuItem fastSyncItem, intelligentSyncItem;
    private MenuItem singleMouseItem, doubleMouseItem;
    private MenuItem refreshVideoItem;
    private Menu mouseMenu, mouseModeMenu, softKbdMenu,
            encodingMenu, predefinedMenu, compressionMenu, colorDepthMenu;
    private CheckboxMenuItem lossyItem = null;
    private MenuItem screenshotItem;

    protected boolean encodingMenuEnabled = true;
    protected boolean softKbdMenuEnabled = true;
    protected boolean statusPanelEnabled = true;
    protected boolean extrasMenuEnabled = true;
    protected boolean toolsMenuEnabled = true;
    protected boolean optionsMenuEnabled = true;
    protected boolean videoControlsDisabled = false;
    protected boolean adjustKeyCodes = false;
    /** Set by the subclasses once every menu item has been added. */
    protected boolean menusBuilt = false;

    private String fastSyncKeys;

    private String fullScreenKey;
    protected boolean mouseHandlingEnabled;
    protected boolean extendedMode;

    private VideoSettingsFrame videoSettingsWindow = null;

    private boolean viewOnly;
    private boolean monitorOnlyAllowed;
    private boolean exclusiveAllowed = false;
    private boolean exclusiveDefault = false;

    private PopupMenu optionsMenu;
    private StatsLabel statusLabel;

    /**
     * Index into sidePanels where addDriveRedirButton placed the drive button, read back by
     * removeDriveRedirButton.
     */
    int driveRedirIndex = 0;
    protected ImageButton driveRedirButton = null;
    protected ImageButton syncButton;
    protected Tooltip syncLabel = null;
    protected ImageButton mouseModeButton;
    protected Tooltip mouseModeLabel = null;
    protected ImageButton fullScreenButton = null;
    protected Tooltip fullScreenLabel = null;
    protected ImageButton fullScreenStretchButton = null;
    protected Tooltip stretchLabel = null;
    protected ImageButton fullScreenResizeButton = null;
    protected Tooltip resizeLabel = null;
    protected ImageButton autoAdjustButton;
    protected ImageButton filterButton = null;
    protected Tooltip autoAdjustLabel = null;
    protected PopupMenu hotkeyMenu;
    protected PopupMenu kvmMenu;
    protected Label optionsLabel;
    protected Panel buttonPanel;
    /**
     * Three side panels placed west, center and east inside buttonPanel; subclasses add buttons to
     * them by index 0, 1 or 2.
     */
    protected Panel []sidePanels;
    protected Panel northPanel;
    protected Panel bottomPanel;
    protected Panel toolbarPanel;

    protected ConsoleOutputPanel outputPanel;
    private URL url;
    private ClassLoader classLoader;
    private boolean kvmMenuAllowed;
    ConsoleFrame hostFrame = null;

    private Dimension savedSize;
    ConsoleView remoteView;

    /**
     * session and activeProtocolHandler are both set to the object returned by
     * ProtocolNegotiator.negotiate, and both stay null if negotiation finds no handler.
     */
    ConsoleSession session;
    ConsoleSession activeProtocolHandler;
    /**
     * The handler installed on remoteView, either absoluteMouseHandler or relativeMouseHandler.
     * actionPerformed tells the modes apart by comparing it with absoluteMouseHandler.
     */
    MouseHandlerBase currentMouseHandler;
    MouseHandlerBase absoluteMouseHandler;
    /**
     * Stays null unless mouse handling is enabled, config allows extended mode, fast sync keys are
     * set and construction succeeds. enableSingleMouseMode falls back to double mode while it is
     * null.
     */
    MouseHandlerBase relativeMouseHandler = null;

    PrintStream logStream;
    TrafficStatus trafficStatus;
    CursorManager cursorManager;
    CursorEntry localCursor;
    FramePanelBase extraControl = null;

    private boolean wlanEnabled;
    private boolean driveRedirAllowed;
    private String softKbdLocaleName, localKbdLocaleName;
    private String initialLayout;
    private Config config;
    private ModeListener modeListener;

    UrlPanelBase urlPanel;

    private boolean exclusiveActive = false;
    private boolean driveRedirShown = false;
    private boolean sasPanelShown = false;

    /**
     * Last value passed to setVideoState; updateShareButton shows frame 1 when it is above 1 and
     * exclusive access is not active.
     */
    private int videoState = 0;

    /** Keep track of the NumLock state independently from the local state. */
    protected boolean numLockState = false;
    /**
     * Time of the last NumLock change made here. setNumLock ignores requests within one second of
     * it, and toggleMouseMode waits that second out before restoring savedNumLock, the local state
     * read when single mouse mode was entered.
     */
    protected long lastLockTime = 0;
    protected boolean savedNumLock = false;

    /**
     * Re-checked by onDisconnected through selectRadioItem, which returns at once while it is
     * null.
     */
    private CheckboxMenuItem pendingItem;
    private String singleMouseError = null;

    /**
     * Focus action chosen in initialize from the Java version; visit applies it to remoteView.
     */
    private ComponentAction componentAction;

    GraphicsDevice screenDevice;
    DisplayMode originalDisplayMode;
    Frame fullScreenFrame;
    /**
     * fullScreenActive decides what toggleFullScreen does. displayModeChanged is true only after a
     * resize-mode entry, and it makes exitFullScreen restore originalDisplayMode.
     */
    boolean fullScreenActive = false;
    boolean displayModeChanged = false;

    /**
     * Modes for enterFullScreen. FIT and STRETCH keep the monitor resolution, differ only in the
     * flag passed to remoteView.fitScreen, and center the view. RESIZE sets the monitor resolution
     * to the remote screen size.
     */
    public static final int FULL_SCREEN_FIT=0;
    public static final int FULL_SCREEN_STRETCH=1;
    public static final int FULL_SCREEN_RESIZE=2;

    /**
     * Ensure the window-closing listener that unchecks the menu item is added only once to the
     * chat and video settings dialogs, however often each is shown.
     */
    private boolean chatListenerAdded = false;
    private boolean videoListenerAdded = false;

    /**
     * Reads the screen insets, such as a taskbar, of the screen a frame is on; fitWindowToView
     * creates it only when config reports Java 1.4 or later.
     */
    class ScreenInsets {
        public Insets getScreenInsets(Frame frame) {
            final GraphicsConfiguration gc = frame.getGraphicsConfiguration();
            return Toolkit.getDefaultToolkit().getScreenInsets(gc);
        }
    }

    /**
     * Uses frame 5 when the state is true and 4 otherwise, the same pair setViewOnlyMode switches
     * between; initialize passes viewOnly.
     */
    protected void createMouseButton(boolean state)
    {
        int defaultState = state?5:4;
        mouseButton = new ImageButton(buttonsImage, buttonSize,  defaultState, true);
    }

    /**
     * Starts at frame 0. initialize then moves it to frame 2, and setWlanQuality picks among
     * frames 0 to 5.
     */
    protected void createWlanButton()
    {
        wlanButton = new ImageButton(wlanImage, buttonSize,  0, true);
    }

    /**
     * Starts at frame 0; updateShareButton later chooses among frames 0 to 3.
     */
    protected void createShareButton()
    {
        shareModeButton = new ImageButton(shareModeImage, buttonSize,  0, true);
    }

    /**
     * Must run once before any other method, since the later methods use the menus, handlers, view
     * and panels created here. remoteView and statusPanel are created before buildMenus because
     * add* helpers such as addLocalKbdMenu use them. The mouse handlers come after the menus, so
     * setMouseMode can check the radio items the menus created.
     */
    public void initialize(URL url, ClassLoader loader, boolean kvmMenuAllowed,
                           ModeListener modeListener, Config config,
                           String sessionTitle, String[] hotkeys,
                           String[] hotkeyCodes, String[] hotkeyNames,
                           int keyDelay, boolean isViewOnly,
                           boolean isMonitorOnlyAllowed,
                           boolean isExclusiveDefault,
                           boolean isExclusiveAllowed, Locale loc,
                           String fastSync, String mouseSyncKeyCode,
                           String fullScreenKey, String fullScreenKeyCode,
                           String cursorName,
                           boolean singleMouseMode, int videoSettings,
                           boolean isExtendedMode, boolean mouseHandling,
                           boolean wlanEnabled,
                           boolean driveRedirAllowed,
                           String softKbdLocaleName,
                           String localKbdLocaleName,
                           String initialLayout) {

        this.url = url;
        this.classLoader=loader;
        this.kvmMenuAllowed=kvmMenuAllowed;
        this.modeListener = modeListener;

        this.sessionTitle = sessionTitle;
        this.fastSyncKeys = fastSync;
        this.fullScreenKey = fullScreenKey;

        this.monitorOnlyAllowed = isMonitorOnlyAllowed;
        this.viewOnly=isViewOnly;
        this.exclusiveAllowed = isExclusiveAllowed;
        this.exclusiveDefault = isExclusiveDefault;

        this.mouseHandlingEnabled = mouseHandling;

        this.locale = loc;

        this.wlanEnabled = wlanEnabled;
        this.driveRedirAllowed = driveRedirAllowed;
        this.softKbdLocaleName = softKbdLocaleName;
        this.localKbdLocaleName = localKbdLocaleName;
        this.initialLayout = initialLayout;

        this.config = config;
        this.extendedMode = isExtendedMode;

        setLayout(new BorderLayout());

        northPanel = new Panel(new BorderLayout());
        northPanel.setBackground(SystemColor.control);

        toolbarPanel = new Panel(new BorderLayout());

        buttonPanel = new Panel(new BorderLayout());
        // sidePanels must hold three entries, because the add*Button helpers index it with their
        // panel argument.
        sidePanels = new Panel[3];
        sidePanels[0] = new Panel(new BorderLayout());
        sidePanels[1] = new Panel(new BorderLayout());
        sidePanels[2] = new Panel(new BorderLayout());

        buttonPanel.add(sidePanels[0], BorderLayout.WEST);
        buttonPanel.add(sidePanels[1], BorderLayout.CENTER);
        buttonPanel.add(sidePanels[2], BorderLayout.EAST);
	
        // Vm Focus component
	if (config.isJava14Plus()){
          // FocusRequester is chosen on Java 1.4 or later and FocusRequester2 otherwise. Every
          // focus hand-back through visit goes through this choice.
          componentAction=new FocusRequester();
	}
	else {
          componentAction=new FocusRequester2();
	}

        // The output panel is created before anything that logs, because logStream comes from it
        // and is handed to the menus, dialogs and handlers built below.
        outputPanel = new ConsoleOutputPanel("", this, isReadOnlyMode());
        logStream = outputPanel.getOutput();

        buttonSize = new Dimension(30, 26);

	ImageLoader il = new ImageLoader(url);
	buttonsImage=il.loadImage("nn/pp/rc/buttons.gif");
        wlanImage=il.loadImage("nn/pp/rc/wlanbars.gif");
	shareModeImage=il.loadImage("nn/pp/rc/sharemode.gif");

        currentLayout = initialLayout;
        if(currentLayout==null || currentLayout.length() < 2) {
          currentLayout = "pc104";
        }
        layoutName = currentLayout;
        // The key handler is built for the chosen layout and shared by the hotkey menus, the
        // status panel and the view created below.
        keyHandler = new KeyEventHandler(KbdFactory.getInstance().getKbdLayout(currentLayout));

        if (driveRedirAllowed) {
            // 6 : disabled button
            driveRedirButton = new ImageButton(buttonsImage, buttonSize, 6);
            driveRedirButton.addActionListener(this);
        }
        // localCursor starts as the entry the cursor manager reports as current for the given
        // cursorName.
        cursorManager = new CursorManager(cursorName);
        localCursor = cursorManager.getCurrent();

        if (mouseHandlingEnabled) {
            // Create sync and mouse mode button, but leave out in the layout
            // if mouse menu is not available
            syncButton = new ImageButton(Messages.translate("Sync"), buttonsImage, buttonSize, 2);
            syncButton.addActionListener(this);

            mouseModeButton = new ImageButton(buttonsImage, buttonSize, 1);
            mouseModeButton.addActionListener(this);
        }

        // The three full screen buttons use frames 8, 9 and 10 and are created in every
        // configuration; the add*Button helpers decide whether they are placed.
        fullScreenButton = new ImageButton(buttonsImage, buttonSize, 8);
        fullScreenButton.addActionListener(this);

        fullScreenStretchButton = new ImageButton(buttonsImage, buttonSize, 9);
        fullScreenStretchButton.addActionListener(this);

        fullScreenResizeButton = new ImageButton(buttonsImage, buttonSize, 10);
        fullScreenResizeButton.addActionListener(this);

        // The mouse button starts disabled and shows frame 5 for view-only sessions, 4 otherwise.
        createMouseButton(viewOnly);
        if (mouseButton != null) {
            mouseButton.setEnabled(false);
            mouseButton.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent evt) {
                    // A click count above two without Alt toggles the renderer when Meta is held.
                    // Otherwise it flips the view's debug flag and logs the new state.
                    if (evt.getClickCount() > 2 && !evt.isAltDown()) {
                        if (evt.isMetaDown()) {
                            session.toggleRenderer();
                        } else {
                            remoteView.debug = !remoteView.debug;
                            logStream.println(Messages.translate("Kbd Debug") +
                                                   " " +
                                                   (remoteView.debug
                                                    ? Messages.translate("on") :
                                                    Messages.translate("off")));
                        }
                    }
                }
            });
        }
        // The WLAN button exists only when enabled. It starts disabled on frame 2, and its tooltip
        // reads n/a until setWlanQuality reports a percentage.
        if(wlanEnabled) {
          createWlanButton();
            if (wlanButton != null) {
                wlanButton.setEnabled(false);
                wlanButton.setFrame(2);
            }
        wlanLabel = new Tooltip(Messages.translate("n/a"), wlanButton);
    }

        createShareButton();
        if (shareModeButton != null) {
            shareModeButton.setEnabled(false);
        }

        // A videoSettings value of 0 leaves the window null; addVideoSettingsItem then disables
        // its menu item.
        if (videoSettings!=0) {
          videoSettingsWindow = new VideoSettingsFrame(this, sessionTitle, logStream,false,viewOnly,videoSettings, extendedMode);
        }

        // get kvm commands from outside
        kvmMenu=new HotkeyMenu( /* register*/
                Messages.translate("KVM keys"), this, keyHandler, hotkeys,
                hotkeyCodes, hotkeyNames, logStream, /* fromKvm */ true,
                keyDelay);

        // get screen commands from outside
        hotkeyMenu = new HotkeyMenu( /* register*/
                Messages.translate("Hotkeys"), this, keyHandler, hotkeys,
                hotkeyCodes, hotkeyNames, logStream, /* fromKvm */ false,
                keyDelay);

        // A failure while building the chat dialog is swallowed and leaves chatWindow null. The
        // chat menu handler and disconnect both check for null.
        try {
          chatWindow = new ChatDialog(this, logStream, url);
        }
        catch(Exception exc) {
          // nothing to do
        }

        // The view starts at 640 by 480 and gets the shared key handler plus the mouse sync and
        // full screen key codes.
        remoteView = new ConsoleView(this, locale, logStream, 640, 480,
                                     isViewOnly, keyHandler,mouseSyncKeyCode, fullScreenKeyCode);
        statusPanel = new HotkeyPanel(this, keyHandler, hotkeys,
                                      hotkeyCodes, hotkeyNames, logStream, isViewOnly, keyDelay);
        // Keeps the status panel no wider than the view. fitWindowToView and component resizes
        // later update this limit.
        statusPanel.setMaxWidth(remoteView.getPreferredSize().width);

        optionsMenu = new PopupMenu(Messages.translate("Options"));
        optionsLabel = new PopupMenuLabel(optionsMenu);
	// buildMenus and buildOptionsMenu come from the subclass and fill optionsMenu through the add*
	// helpers. They run before the mouse handlers exist, so the single and double mouse items are
	// ready when setMouseMode checks one of them.
	buildMenus();
        buildOptionsMenu();

        // The absolute handler is always created and is the default; the relative handler is only
        // attempted below.
        currentMouseHandler=absoluteMouseHandler = new MouseHandlerAbsolute(remoteView, remoteView);
        singleMouseError = null;

        if (mouseHandlingEnabled) {
          // Create single mouse mode handler (if possible)
          if (config.isExtendedAllowed()) {
              // Needs mouse handling, extended mode allowed by config, and non-empty fast sync
              // keys. An AWTException or SecurityException leaves the relative handler null and
              // keeps the reason in singleMouseError, which enableSingleMouseMode shows later.
              if (fastSync != null && fastSync.length() > 0) {
                try {
                    relativeMouseHandler = new MouseHandlerRelative(remoteView, remoteView,
                    cursorManager, logStream, fastSync);
                    // Applies the requested start mode. session is still null at this point, so
                    // switching to double mode here sends no sync event.
                    setMouseMode(singleMouseMode);
                } catch (AWTException ex) {
                    singleMouseError = "Relative mouse mode not supported";
                    System.out.println(singleMouseError);
                } catch (SecurityException ex)  {
                    singleMouseError=
                        "Entering the single mouse mode is not possible\n"+
                            "due to security restrictions in the Java VM.\n" +
                           "The most common reason for the problem is\n" +
                           "an applet which is not trusted by the user.\n\n" +
                           "Please try to restart your browser and\n" +
                           "answer the question whether the applet should be\n" +
                           "trusted with \"Yes\" or \"Always\".\n" +
                           "If this does not help solving the problem,\n" +
                           "look into the manual about other possible solutions.";

                    System.out.println(singleMouseError);
                }
              }
            }

            // Without a relative handler the panel always starts in double mouse mode.
            if (relativeMouseHandler == null) {
                setMouseMode(false);
            }
        }
        else {
            // use absolute as default
            remoteView.setMouseHandler(currentMouseHandler);
        }

        remoteView.setCursor(localCursor.cursor);

        // should be enabled for view only parameter
        setMouseControlsEnabled(!isViewOnly);

        trafficStatus = new TrafficStatus(this);

        scrollPane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
        // scrollMode starts false, so this call really switches. It sizes the scroll pane to the
        // view's preferred size plus 4 pixels (640 by 480 gives 644 by 484), adds it in the center
        // and puts the view inside; validation is left for later.
        setScrollMode(true, false);

        Component component;

        // Each slot is filled only when its overridable getter returns a component, so a subclass
        // can leave a slot empty by returning null.
        component = getWestComponent();
        if (component != null)
            northPanel.add(component, BorderLayout.WEST);

        component = getCenterComponent();
        if (component != null)
            northPanel.add(component, BorderLayout.CENTER);

        component = getSouthComponent();
        if (component != null)
            northPanel.add(component, BorderLayout.SOUTH);

        component = getTitleComponent();
        if (component != null) {
            toolbarPanel.add(component,BorderLayout.WEST);
        }

        component = getButtonPanelComponent();
        if (component != null) {
            toolbarPanel.add(component, BorderLayout.CENTER);
        }

        component = getEastComponent();
        if (component != null) {
            toolbarPanel.add(component, BorderLayout.EAST);
        }

        // The toolbar, which holds the options label, the button panel and any east component,
        // sits at the east edge of the north panel.
        northPanel.add(toolbarPanel, BorderLayout.EAST);
        addNorthPanel();

        bottomPanel = new Panel();
        // This local Container shadows the statusPanel field. It groups the stats label and the
        // small buttons in the south, while the field's HotkeyPanel stays in the north.
        Container statusPanel = new Panel();
        statusPanel.setLayout(new BorderLayout());
        bottomPanel.setLayout(new BorderLayout());
        Container panel = new Panel();
        statusLabel = new StatsLabel(this);
	// The grid gets one column per button that exists, added in the order share, mouse, WLAN; with
	// all three present it is one row of three.
	int buttons=0;
        if (mouseButton != null) {
	  buttons++;
	}
        if (wlanButton != null) {
	  buttons++;
	}
        if (shareModeButton != null) {
	  buttons++;
	}
	panel.setLayout(new GridLayout(1,buttons));
	if (shareModeButton != null) {
          panel.add(shareModeButton);
	}
        if (mouseButton != null) {
          panel.add(mouseButton);
	}
        if (wlanButton != null) {
          panel.add(wlanButton);
	}

	statusPanel.add(panel, BorderLayout.EAST);
        statusPanel.add(statusLabel, BorderLayout.WEST);
        bottomPanel.add(statusPanel, BorderLayout.EAST);

        bottomPanel.add(outputPanel, BorderLayout.CENTER);
        addSouthPanel();
        // Subclass hook, called once the layout is assembled and before component, focus, mouse
        // motion and window events are enabled.
        onSetupComplete();

        // Catch component, focus, mouse motion and window events
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK
                     | AWTEvent.FOCUS_EVENT_MASK
                     | AWTEvent.MOUSE_MOTION_EVENT_MASK
                     | AWTEvent.WINDOW_EVENT_MASK);
    }

    /**
     * This control is enabled and disabled together with the others in setControlsEnabled.
     */
    void setExtraControl(FramePanelBase extraControl) {
        this.extraControl=extraControl;
    }

    /**
     * Requires the parent to be a ConsoleFrame. When ensureSasPanel returns null, no filter button
     * is made and null is returned. Otherwise the button goes to the west of the bottom panel and
     * the SAS panel is shown at once.
     */
    UrlPanelBase attachFilterPanel(boolean sasPanel, boolean driveMenu,
            boolean replayFilter, boolean syncChannels) {
        urlPanel = ((ConsoleFrame)getParent()).ensureSasPanel(sasPanel,
                driveMenu, replayFilter, syncChannels, initialLayout);
        if(urlPanel==null) {
	  return null;
	}

	filterButton = new ImageButton(buttonsImage, buttonSize, 8);
	
         bottomPanel.add(filterButton, BorderLayout.WEST);
        filterButton.addActionListener(this);
	// sasPanelShown starts as false, so this first toggle shows the SAS panel.
	toggleSasPanel();

	return urlPanel;

    }

    /**
     * Null until addSoftKbdMenu has run.
     */
    Locale getSoftKbdLocale() {
        return softKbdLocale;
    }

    /**
     * The status panel goes west only when it is enabled, the console is not embedded and the
     * panel is narrow enough. getLabelSide(true) recomputes the side from the current preferred
     * width on every call.
     */
    protected Component getWestComponent() {
      if (statusPanelEnabled == true && !config.isEmbedded() &&
           getLabelSide(true).equals(BorderLayout.WEST)) {
                return statusPanel;
        }
        else
          return null;
    }

    protected Component getCenterComponent() {
        return null;
    }

    /**
     * Unlike getWestComponent, this ignores statusPanelEnabled, so a wide status panel still
     * appears south whenever the console is not embedded.
     */
    protected Component getSouthComponent() {
        if (!config.isEmbedded() && getLabelSide(true).equals(BorderLayout.SOUTH)) {
            return statusPanel;
        }
        else
          return null;
    }

    protected Component getTitleComponent() {
        return optionsLabel;
    }

    /**
     * Embedded consoles get no button panel in the toolbar.
     */
    protected Component getButtonPanelComponent() {
        if (!config.isEmbedded()) {
            return buttonPanel;
        }
        else
          return null;
    }

    protected Component getEastComponent() {
        return null;
    }

    /**
     * Overridable, so subclasses can place the north and south panels differently.
     */
    protected void addNorthPanel() {
        add(northPanel, BorderLayout.NORTH);
    }

    protected void addSouthPanel() {
        add(bottomPanel, BorderLayout.SOUTH);
    }

    public ConnectionSettings getConnectionOptions() {
        return connectionOptions;
    }

    public ConsoleSession getActiveProtocolHandler() {
        return activeProtocolHandler;
    }

    public URL getUrl() {
      return url;
    }

    /**
     * Returns the session's renderer, so a session must already have been set through
     * setConnectionOptions.
     */
    public ScreenRenderer getSession() {
      return session.renderer;
    }

    /**
     * Subclass hook called from initialize before the mouse handlers are created.
     */
    protected abstract void buildMenus();


    /**
     * Subclass hook, called right after buildMenus, that picks which add* helpers fill the options
     * popup and in what order.
     */
    protected abstract void buildOptionsMenu();

    /**
     * Added only when monitor-only mode is allowed. The check starts at the view-only setting, and
     * itemStateChanged turns each change into setViewOnlyMode.
     */
    protected void addMonitorOnlyItem() {
        if (monitorOnlyAllowed) {
            monitorOnlyItem = createCheckItem(Messages.translate("Monitor Only"),
                                              this, viewOnly);
            optionsMenu.add(monitorOnlyItem);
        }
    }

    /**
     * Added only when exclusive access is allowed. It starts checked when exclusive is the
     * default, and each toggle writes the exclusive user setting.
     */
    protected void addExclusiveItem() {
        if (exclusiveAllowed) {
            exclusiveItem = createCheckItem(Messages.translate("Exclusive Access"),
                                            this, exclusiveDefault);
            optionsMenu.add(exclusiveItem);
        }
    }

    /**
     * The readability and screenshot items both need config to allow extended mode; otherwise
     * their fields stay null and never match an event source.
     */
    protected void addReadabilityItem() {
	if(config.isExtendedAllowed()) {
            readabilityItem = createCheckItem(Messages.translate("Readability Filter"),this, false);
	    optionsMenu.add(readabilityItem);
	}
    }

    protected void addScreenshotItem() {
	if(config.isExtendedAllowed()) {
	    screenshotItem = createItem(Messages.translate("Screenshot to clipboard"),this);
	    optionsMenu.add(screenshotItem);
	}
    }

    /**
     * The local scalingMenu shadows the field of the same name; only the local is filled and
     * added. Its five checkbox items act as one radio group through selectRadioItem, with 100%
     * checked at start.
     */
    protected void addScalingMenu() {
        Menu scalingMenu = new Menu(Messages.translate("Scaling"));

        boolean fitToScreen = false;

        scale25Item = createCheckItem(Messages.translate("25%"), this, false);
        scalingMenu.add(scale25Item);

        scale50Item = createCheckItem(Messages.translate("50%"), this, false);
        scalingMenu.add(scale50Item);

        scale100Item = createCheckItem(Messages.translate("100%"), this, true);
        scalingMenu.add(scale100Item);

        scale150Item = createCheckItem(Messages.translate("150%"), this, false);
        scalingMenu.add(scale150Item);

        scaleToFitItem = createCheckItem(Messages.translate("Scale to fit"), this,
                                    fitToScreen);
        scalingMenu.add(scaleToFitItem);

        optionsMenu.add(scalingMenu);
    }


    /**
     * Built only with mouse handling enabled. The fast sync label appends the configured keys in
     * parentheses, so keys F9 give Fast Sync (F9). Single and double mode are radio items, with
     * double checked first.
     */
    protected void addMouseHandlingMenu() {
        if (mouseHandlingEnabled) {
            mouseMenu = new Menu(Messages.translate("Mouse Handling"));

            String fastSyncText=Messages.translate("Fast Sync")+" "+
            (fastSyncKeys!=null&&fastSyncKeys.length()>0?("("+fastSyncKeys+")"):"");

            fastSyncItem = createItem(fastSyncText,this);

            intelligentSyncItem = createItem(Messages.translate("Intelligent Sync"),this);

            mouseModeMenu = new Menu(Messages.translate("Mouse Mode"));

            singleMouseItem = createCheckItem(Messages.translate("Single Mouse Mode"),this,false);
            doubleMouseItem = createCheckItem(Messages.translate("Double Mouse Mode"),this,true);

            mouseModeMenu.add(singleMouseItem);
            mouseModeMenu.add(doubleMouseItem);

            mouseMenu.add(fastSyncItem);
            mouseMenu.add(intelligentSyncItem);
            mouseMenu.add(mouseModeMenu);

            optionsMenu.add(mouseMenu);
        }
    }

    /**
     * Not shown when embedded. Each item carries its entry as value, and the one equal to
     * localCursor starts checked.
     */
    protected void addLocalCursorItem()
    {
       if (!config.isEmbedded()) {
         localCursorItem = createLocaleMenu(Messages.translate("Local Cursor"), cursorManager.getCursorNames(),this, localCursor);
         optionsMenu.add(localCursorItem);
       }
    }

    protected void addChatItem() {
        chatWindowItem = createCheckItem(Messages.translate("Chat Window"),this,false);
        optionsMenu.add(chatWindowItem);
    }

    /**
     * The item is disabled when initialize created no video settings window, so itemStateChanged
     * never sees it selected without a window.
     */
    protected void addVideoSettingsItem()
    {
      videoSettingsItem= createCheckItem(Messages.translate("Video Settings"),this,false);
      optionsMenu.add(videoSettingsItem);
      if (videoSettingsWindow == null) {
        videoSettingsItem.setEnabled(false);
      }
    }

    protected void addRefreshVideoItem()
    {
      refreshVideoItem = createItem(Messages.translate("Refresh Video"),this);
      optionsMenu.add(refreshVideoItem);
    }

    /**
     * The menu is always built, so softKbdLocale is always set, but it joins the options popup
     * only when softKbdMenuEnabled is true.
     */
    protected void addSoftKbdMenu()
    {
        String softKbdName = softKbdLocaleName;
        softKbdMenu = new Menu(Messages.translate("Soft Keyboard"));
        softKbdItem = new CheckboxMenuItem(Messages.translate("Show"));

        softKbdItem.addItemListener(this);
        softKbdMenu.add(softKbdItem);

            // A name longer than three characters is split into language and country, so de_DE
            // gives language de and country DE; a shorter or null name falls back to the panel
            // locale.
            if(softKbdName!=null&&softKbdName.length()>3) {
                softKbdLocale = new Locale(softKbdName.substring(0,2),
                                           softKbdName.substring(3));
            }

            if(softKbdLocale==null) {
                softKbdLocale = locale;
            }

            softKbdMappingMenu = createLocaleMenu(Messages.translate("Mapping"), KbdFactory.getInstance().getKbdMappingNames(),this,softKbdLocale);
            softKbdMenu.add(softKbdMappingMenu);

        if (softKbdMenuEnabled) {
          optionsMenu.add(softKbdMenu);
        }
    }

    /**
     * Uses the same locale parsing as addSoftKbdMenu. The chosen locale is also pushed to the view
     * at once, so key translation matches the checked item.
     */
    protected void addLocalKbdMenu()
    {
        String localKbdName = localKbdLocaleName;
        if(localKbdName!=null&&localKbdName.length()>3) {
            localKbdLocale = new Locale(localKbdName.substring(0,2),
                           localKbdName.substring(3));
        }

        if(localKbdLocale==null) {
            localKbdLocale = locale;
        }
        remoteView.setKeyboardLocale(localKbdLocale);

        localKbdMenu = createLocaleMenu(Messages.translate("Local Keyboard"),
                          KbdFactory.getInstance().getKbdTranslatorNames(),
                          this, localKbdLocale);

        optionsMenu.add(localKbdMenu);
    }

    /**
     * Skipped entirely unless KVM menus are allowed; each of the two hotkey submenus is added only
     * when it has items.
     */
    protected void addKvmHotkeyItems() {
        if(!kvmMenuAllowed)
            return;
        if(!((HotkeyMenu)kvmMenu).hasNoItems()) {
            optionsMenu.add( ((HotkeyMenu)kvmMenu).getLabeledMenu("KVM keys"));
        }
        if(!((HotkeyMenu)hotkeyMenu).hasNoItems()) {
            optionsMenu.add(((HotkeyMenu)hotkeyMenu).getLabeledMenu("Hotkeys"));
        }

    }

    /**
     * Reads connectionOptions, so it runs from setConnectionOptions rather than initialize.
     * Predefined speeds are plain items handled in actionPerformed; compression and color depth
     * are radio menus and lossy is a checkbox, all handled in itemStateChanged.
     */
    protected void addEncodingMenu()
    {
        final RFBEncoding encoding = connectionOptions.encoding;

        // Encoding menu
        encodingMenu = new Menu(Messages.translate("Encoding"));

        // - Predefined speeds
        String[] speedNames = encoding.getSpeedNames();
        predefinedMenu = new Menu(Messages.translate("Predefined"));
        for (int i = 0; i < speedNames.length; i++) {
            Object obj=speedNames[i];
            String label = (obj instanceof Locale) ?
                   ((Locale)obj).getDisplayName() : Messages.translate(obj.toString());
            MenuItem item = new MenuItem(label);
            item.addActionListener(this);
            predefinedMenu.add(item);
        }

        // - Compression levels
        String[] compressionLevels =
            encoding.getCompressionNames();
        // Compression and color depth items carry their names as values, and the current names
        // start checked.
        compressionMenu = createLocaleMenu(Messages.translate("Compression"), compressionLevels, this, encoding.getCompressionName());

        // - Color depth
        String[] colorDepths = encoding.getColorDepthNames();
        colorDepthMenu = createLocaleMenu(Messages.translate("Color Depth"),colorDepths, this, encoding.getColorDepthName());

        // - Assemble menu and add to main option menu
        encodingMenu.add(predefinedMenu);
        encodingMenu.add(compressionMenu);
        encodingMenu.add(colorDepthMenu);
        // The lossy item exists only for preset encodings; syncMenuState guards its use with the
        // same test.
        if (encoding.isPreset()) {
            lossyItem = createCheckItem(Messages.translate("Lossy"),this, encoding.isLossy());
            encodingMenu.add(lossyItem);
        }
        optionsMenu.add(encodingMenu);

        // - Set initial menu states
        syncMenuState();


    }

    /**
     * The side panel index is kept so removeDriveRedirButton takes the button from the same panel.
     */
    protected void addDriveRedirButton(int panel, String pos)
    {
        // Does nothing when drive redirection is not allowed, because the button is then null.
        if (driveRedirButton != null) {
          driveRedirIndex = panel;
          sidePanels[panel].add(driveRedirButton,pos);
        }
    }

    void removeDriveRedirButton() {
      if (driveRedirButton != null) {
        sidePanels[driveRedirIndex].remove(driveRedirButton);
      }
    }

    /**
     * Always creates the button on frame 3 with its tooltip; setControlsEnabled then makes it
     * follow the connection state.
     */
    protected void addAutoAdjustButton(int panel, String pos)
    {
      autoAdjustButton = new ImageButton(buttonsImage, buttonSize, 3);
      autoAdjustButton.addActionListener(this);
      sidePanels[panel].add(autoAdjustButton,pos);
      autoAdjustLabel = new Tooltip(Messages.translate("Auto Adjust Video"),
      autoAdjustButton);
    }

    /**
     * syncButton exists only with mouse handling enabled, which this check also requires. Embedded
     * consoles get neither the sync button nor the mouse mode button.
     */
    protected void addSyncButton(int panel, String pos) {
        if (!config.isEmbedded() && mouseHandlingEnabled) {
          sidePanels[panel].add(syncButton,pos);
          syncLabel = new Tooltip(Messages.translate("Synchronize Mouse"),
                                  syncButton);

        }
    }

    protected void addMouseModeButton(int panel, String pos)
    {
        if (!config.isEmbedded() && mouseHandlingEnabled) {
          sidePanels[panel].add(mouseModeButton,pos);
          mouseModeLabel = new Tooltip(Messages.translate(
                                       "Single/Double Mouse Mode"),
                                       mouseModeButton);
        }
    }

    /**
     * The tooltip shows the full screen key in parentheses when one is configured.
     */
    protected void addFullScreenButton(int panel, String pos)
    {
      if (fullScreenButton != null) {
          sidePanels[panel].add(fullScreenButton,pos);
          String tooltip=Messages.translate("Full Screen Mode");
          if(fullScreenKey!=null&&fullScreenKey.length()>0) {
            tooltip+=" ("+fullScreenKey+")";
          }
          fullScreenLabel = new Tooltip(tooltip, fullScreenButton);
      }
    }

    protected void addFullScreenStretchButton(int panel, String pos)
    {
      if (fullScreenStretchButton != null) {
          sidePanels[panel].add(fullScreenStretchButton, pos);
          String tooltip = Messages.translate("Full Screen Stretch Mode");
          if ( fullScreenKey != null && fullScreenKey.length() > 0) {
              tooltip += " (Press " + fullScreenKey +
                  " to back to the regular mode)";
          }
          stretchLabel = new Tooltip(tooltip, fullScreenStretchButton);
      }
    }

    /**
     * Placed only when the os.name property starts with Windows; on other systems the button
     * exists but is never added.
     */
    protected void addFullScreenResizeButton(int panel, String pos)
    {
        if (fullScreenResizeButton != null && System.getProperty("os.name").startsWith("Windows")) {
	  sidePanels[panel].add(fullScreenResizeButton, pos);
          String tooltip = Messages.translate(
          "Full Screen Mode with Changing Client Monitor Resolution");
          if (fullScreenKey != null && fullScreenKey.length() > 0) {
              tooltip += " (Press " + fullScreenKey +
                  " to back to the regular mode)";
          }
          resizeLabel = new Tooltip(tooltip, fullScreenResizeButton);
        }
    }

    protected void onSetupComplete() {
    }

    /**
     * Read once, when initialize builds the output panel.
     */
    protected boolean isReadOnlyMode() {
        return false;
    }

    public boolean supportsFullScreen() {
        return true;
    }

    /**
     * Subtracts 3 from the key code, so 40 becomes 37.
     */
    public int adjustKeyCode(int keyCode) {
        return keyCode - 3;
    }

    /**
     * Negotiates a protocol handler and keeps it as both session and activeProtocolHandler; if
     * none is found, it logs and returns with both null. Otherwise the handler gets the view,
     * dialogs and both mouse handlers. The encoding menu is added unless disabled or the encoding
     * is automatic, and the connection starts last.
     */
    public void setConnectionOptions(ConnectionSettings connectionOptions)
    {
        this.connectionOptions = connectionOptions;
        activeProtocolHandler = session = ProtocolNegotiator.negotiate(connectionOptions,
                         logStream);
        if(activeProtocolHandler==null) {
            logStream.println("Unable to load protocol handler!");
            return;
        }

        activeProtocolHandler.initialize(this, remoteView, chatWindow, trafficStatus,
                videoSettingsWindow, absoluteMouseHandler, relativeMouseHandler,
                logStream, connectionOptions);

        RFBEncoding encoding = connectionOptions.encoding;

        // Add encoding menu unless the encoding is chosen automatically
        if (encodingMenuEnabled && !encoding.isAutoMode()) {
            addEncodingMenu();
        }

        // Start session
        session.startConnection();
    }

    /**
     * Stops the connection when a session exists; the session reference itself is kept.
     */
    public void resetProtocol()
    {
        if (session != null) session.stopConnection();
    }

    public void disconnect()
    {
        // The session is closed before the log is cleared and the dialogs are closed.
        resetProtocol();
        outputPanel.clearLog();
	if(chatWindow!=null) {
          chatWindow.closeDialog();
	}
	if(videoSettingsWindow!=null) {
          videoSettingsWindow.closeDialog();
	}
        // The soft keyboard window is hidden and disposed, while softKbdWindow keeps its
        // reference.
        if(softKbdWindow!=null) {
          softKbdWindow.hide();
          softKbdWindow.dispose();
        }
    }

    /**
     * Enables the controls for any owner. Only the current session reports the connection to the
     * mode listener and, when exclusive is the default, writes the exclusive setting as on; an
     * IOException there is printed and otherwise ignored.
     */
    public void onConnected(RfbThread owner)
    {
        setControlsEnabled(true);
                optionsLabel.setEnabled(true);
        if (owner == session) {
            if(null != modeListener) {
                modeListener.setConnected(true);
            }
            if(exclusiveDefault) {
                try {
                    session.options.writeUserSetting("exclusive","on");
                }
                catch(IOException exc) {
                    exc.printStackTrace();
                }
            }
        }
        updateShareButton();
    }

    /**
     * Disables the controls, tells the mode listener, re-checks pendingItem in its menu when set,
     * and refreshes the share button.
     */
    public void onDisconnected(RfbThread owner)
    {
        setControlsEnabled(false);
        if(modeListener!=null) {
           modeListener.setConnected(false);
        }
        selectRadioItem(pendingItem);

        updateShareButton();
    }

    /**
     * Each control is null-checked because its creation depends on configuration. The status bar
     * buttons (mouse, WLAN and share) are not touched here.
     */
    protected void setControlsEnabled(boolean enabled)
    {
        if (mouseModeButton != null) {
            mouseModeButton.setEnabled(enabled);
        }
        if (fullScreenButton != null) {
            fullScreenButton.setEnabled(enabled);
        }
        if (fullScreenStretchButton != null) {
            fullScreenStretchButton.setEnabled(enabled);
        }
        if (fullScreenResizeButton != null) {
            fullScreenResizeButton.setEnabled(enabled);
        }
        if (autoAdjustButton != null) {
            autoAdjustButton.setEnabled(enabled);
        }
        if (syncButton != null) {
            syncButton.setEnabled(enabled);
        }
        if(driveRedirButton!=null) {
            driveRedirButton.setEnabled(enabled);
        }
        optionsLabel.setEnabled(enabled);
        statusPanel.setEnabled(enabled);
        if(extraControl!=null) {
          extraControl.setEnabled(enabled);
        }
    }

    /**
     * The argument is ignored; each call in this class passes null, and the focus action always
     * targets remoteView.
     */
    public void visit(Component component)
    {
        componentAction.visit(remoteView);
    }

    public void setStatusText(String status)
    {
        statusLabel.setText(status);
    }

    public void setHostFrame(ConsoleFrame host) {
        this.hostFrame = host;
    }

    /**
     * Does nothing without a host frame or before Java 1.4. The view is taken out of the scroll
     * pane and the host frame hidden, with its size saved for exitFullScreen.
     */
    private void enterFullScreen(int mode)
    {
        if(hostFrame==null || !config.isJava14Plus()) {
            return;
        }

        screenDevice = GraphicsEnvironment.getLocalGraphicsEnvironment()
                           .getDefaultScreenDevice();

        if (mode == FULL_SCREEN_RESIZE) {
            originalDisplayMode = screenDevice.getDisplayMode();
        }

        fullScreenFrame = new Frame("Full Screen Mode");
        fullScreenFrame.setUndecorated(true);

        scrollPane.removeAll();
        hostFrame.setVisible(false);
        savedSize = hostFrame.getSize();

        // For fit and stretch, the view is scaled to the host frame size and centered on a black
        // frame with no layout, so a 1600 by 900 view on a 1920 by 1080 screen lands at 160, 90.
        // Resize mode lets a BorderLayout fill the frame instead.
        if (mode != FULL_SCREEN_RESIZE) {
            remoteView.fitScreen(hostFrame.getSize(), mode == FULL_SCREEN_FIT);
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            fullScreenFrame.setLayout(null);
            fullScreenFrame.setBackground(Color.BLACK);
            Rectangle bounds = remoteView.getBounds();
            remoteView.setBounds( (dim.width - bounds.width) / 2,
                                 (dim.height - bounds.height) / 2, bounds.width,
                                 bounds.height);
            fullScreenFrame.add(remoteView);
        }
        else {
            fullScreenFrame.setLayout(new BorderLayout());
            fullScreenFrame.add(remoteView, BorderLayout.CENTER);
        }

        screenDevice.setFullScreenWindow(fullScreenFrame);
        fullScreenActive = true;
        // Set before the display mode change, so that exitFullScreen, called on failure below,
        // restores the original mode.
        displayModeChanged = (mode == FULL_SCREEN_RESIZE);

        if (mode == FULL_SCREEN_RESIZE) {
            // Compute optimum change (same depth as original, remoteView size, no refresh rate change.
            try {
                // The new mode uses the remote screen size and the original bit depth, with the
                // refresh rate left unknown.
                screenDevice.setDisplayMode(new DisplayMode(remoteView.remoteSize.
                    width, remoteView.remoteSize.height,
                    originalDisplayMode.getBitDepth(), DisplayMode.REFRESH_RATE_UNKNOWN));

            }
            catch (Exception ex) {
                System.out.println("Failed to set " +
                                   remoteView.remoteSize.width + "x" +
                                   remoteView.remoteSize.height + " in " +
                                   originalDisplayMode.getBitDepth());
                // On any failure the requested resolution is printed and full screen is left at
                // once.
                exitFullScreen();
            }
        }

        // Hands focus to the view inside the full screen frame.
        visit(null);
    }

    /**
     * Mirrors enterFullScreen. The display mode and full screen window are reset only after a
     * resize-mode entry, and then the view goes back into the scroll pane. For fit and stretch the
     * layout returns to scroll mode at 100% scale; the host frame gets its saved size back and the
     * full screen frame is disposed.
     */
    private void exitFullScreen()
    {
        if(hostFrame==null || !config.isJava14Plus()) {
            return;
        }
        if (displayModeChanged) {
            try {
                screenDevice.setDisplayMode(originalDisplayMode);
            }
            catch (Exception ex) {
                System.out.println(
                    "graphicsDevice.setDisplayMode faild");
            }
            try {
                screenDevice.setFullScreenWindow(null);
            }
            catch (Exception ex) {
                System.out.println(
                    "graphicsDevice.setFullScreenWindow failed");
            }
        }

        scrollPane.add(remoteView);

        if (!displayModeChanged) {
            setPanelHidden(false, false);
            setScrollMode(true, true);
            remoteView.setFitToWindow(false);
            remoteView.setScale(1.0, 1.0);

            remoteView.getPreferredSize();
        }
        hostFrame.setSize(savedSize);
        fullScreenFrame.dispose();
        hostFrame.setVisible(true);

        visit(null);
        // The flags are cleared last, after the host frame is shown again.
        fullScreenActive = false;
        displayModeChanged = false;
    }

    /**
     * Leaves full screen when it is active, and otherwise enters fit mode.
     */
    public void toggleFullScreen()
    {
        if (fullScreenActive) {
            exitFullScreen();
        }
        else {
            enterFullScreen(FULL_SCREEN_FIT);
        }
    }

    /**
     * Subtracts the north and south panels from the panel height, so a 1024 by 768 panel with a 40
     * high north panel and a 60 high bottom panel gives 1024 by 668.
     */
    public Dimension getViewportSize()
    {
        Dimension panelSize = getSize();
        Dimension northSize = northPanel.getSize();
        Dimension bottomSize = bottomPanel.getSize();

        return new Dimension(panelSize.width,
                             panelSize.height - northSize.height -
                             bottomSize.height);
    }

    /**
     * Sizes the scroll pane, or the panel itself when not scrolling, to the view plus 4 pixels, so
     * 800 by 600 becomes 804 by 604. Open tooltips are hidden first. A Frame parent is set to its
     * preferred size, clamped to the screen minus its insets on Java 1.4 and later.
     */
    public void fitWindowToView(Dimension viewSize)
    {
        Component scroller = (scrollMode) ? scrollPane : this;
        if(null != syncLabel) syncLabel.hideTooltip();
        if(null != mouseModeLabel) mouseModeLabel.hideTooltip();
        if(null != fullScreenLabel) fullScreenLabel.hideTooltip();
        if(null != stretchLabel) stretchLabel.hideTooltip();
        if(null != resizeLabel) resizeLabel.hideTooltip();
        if(null != autoAdjustLabel) autoAdjustLabel.hideTooltip();

          scroller.setSize(viewSize.width + 4, viewSize.height + 4);

        if (scroller instanceof ScrollPane) {
            // Scrolling to 1,1 and then to 0,0 makes the position really change before it ends at
            // the top left corner.
            scrollPane.setScrollPosition(1, 1);
            scrollPane.setScrollPosition(0, 0);
        }
        statusPanel.setMaxWidth(viewSize.width);
        if (getParent() instanceof Frame) {
            Frame parent = (Frame) getParent();
            Dimension frameSize = parent.getPreferredSize();
            Dimension maxSize = Toolkit.getDefaultToolkit().getScreenSize();

            if (config.isJava14Plus()) {
                Insets screenInsets = new ScreenInsets().getScreenInsets(parent);

                maxSize.width -= screenInsets.left + screenInsets.right;
                maxSize.height -= screenInsets.top + screenInsets.bottom;
            }

            // A 1080 pixel high screen with a 40 pixel taskbar inset caps the frame height at
            // 1040.
            if (frameSize.width > maxSize.width) {
              frameSize.width = maxSize.width;
            }

            if (frameSize.height > maxSize.height) {
              frameSize.height = maxSize.height;
            }

            parent.setSize(frameSize);
        }
        validate();
        visit(null);
    }

    /**
     * Resizes only a Frame parent, but always validates and hands focus back to the view.
     */
    public void setWindowSize(Dimension windowSize) {
      if (getParent() instanceof Frame) {
          ((Frame)getParent()).setSize(windowSize);
      }
      validate();
      visit(null);
    }

    /**
     * Skipped when embedded. labelSide is read before getLabelSide(true) overwrites it, so the
     * test compares the old side with the new one; both are BorderLayout constants, so comparing
     * references works.
     */
    public void relocateStatusLabel()
    {
        if(config.isEmbedded())
            return;

        if (labelSide != getLabelSide(true)) {
            northPanel.remove(statusPanel);
            northPanel.add(statusPanel, getLabelSide(false));
        }
    }

    /**
     * Called for component events because initialize enables them. A resize caps the status panel
     * at the new width, and every component event is also passed on to the view.
     */
    public void processComponentEvent(ComponentEvent ce)
    {
        if (ce.getID() == ComponentEvent.COMPONENT_RESIZED) {
            statusPanel.setMaxWidth(getSize().width);
        }
        remoteView.processEvent(ce);
    }

    /**
     * With a soft keyboard open, the layout goes to it; otherwise the shared key handler is
     * re-initialized with the layout from KbdFactory. The caption and the soft keyboard mapping
     * locale are then applied again.
     */
    public void setKeyboardLayout(String layout)
    {
      this.initialLayout=layout;
      if(softKeyboard!=null) {
        softKeyboard.setLayout(layout);
       }
       else {
         keyHandler.init(KbdFactory.getInstance().getKbdLayout(layout));
      }
      if(urlPanel!=null) {
        urlPanel.setCaption(layout);
      }
      if(softKeyboard!=null) {
        softKeyboard.setMapping(softKbdLocale);
      }
      if(urlPanel!=null) {
        urlPanel.applyLocale(softKbdLocale);
      }
    }

    /**
     * Recomputes when asked or when nothing is cached. A status panel wider than the threshold
     * goes south and a narrower one west, so 300 pixels against the default 260 gives SOUTH.
     */
    protected String getLabelSide(boolean update)
    {
        if (null == labelSide || update) {
            if (statusPanel.getPreferredSize().width > getLabelWidthThreshold()) {
                labelSide = BorderLayout.SOUTH;
            }
            else {
                labelSide = BorderLayout.WEST;
            }
        }
        return labelSide;
    }

    /**
     * Subclasses override this to move the switch point between the west and south placements.
     */
    protected int getLabelWidthThreshold() {
        return 260;
    }

    /**
     * While the status panel is out of the north panel, the output panel stays collapsed;
     * showStatusLabel reverses both steps.
     */
    protected void hideStatusLabel() {
        outputPanel.setCollapsed(true);
        northPanel.remove(statusPanel);
    }

    protected void showStatusLabel() {
        outputPanel.setCollapsed(false);
        northPanel.add(statusPanel, getLabelSide(false));
    }

    /**
     * Ignored when embedded or when the state is unchanged. The validate flag lets callers batch
     * several layout changes before a single validation.
     */
    private void setPanelHidden(boolean hide, boolean validate) {
        if (config.isEmbedded())
            return;
        if (hide == panelHidden) {
            return;
        }
        panelHidden = hide;
        if (panelHidden) {
            hideStatusLabel();
        }
        else {
            showStatusLabel();
        }
        if (validate) {
            validate();
        }
    }

    /**
     * Moves remoteView between the scroll pane and the center of this panel. Before being
     * re-added, the scroll pane is resized to the view's preferred size plus 4 pixels.
     */
    private void setScrollMode(boolean scroll, boolean validate) {
        if (scroll == scrollMode) {
            return;
        }
        scrollMode = scroll;
        if (scrollMode) {
            remove(remoteView);
            Dimension size = remoteView.getPreferredSize();
            scrollPane.setSize(size.width + 4, size.height + 4);
            add(scrollPane, BorderLayout.CENTER);
            scrollPane.add(remoteView);
        }
        else {
            remove(scrollPane);
            add(remoteView, BorderLayout.CENTER);
        }
        if (validate) {
            validate();
        }
    }

    private MenuItem createItem(String label, ActionListener listener) {
        MenuItem item = new MenuItem(label);
        item.addActionListener(listener);
        return item;
    }

    private CheckboxMenuItem createCheckItem(String label, ItemListener listener, boolean state)
    {
        CheckboxMenuItem item = new CheckboxMenuItem(label, state);
        item.addItemListener(listener);
        return item;
    }

    /**
     * Builds a menu of ObjectCheckboxItems that keep their source object as value. Locales are
     * labeled with their display name and other objects with their translated text. An item starts
     * checked when it equals activeItem, so a null activeItem checks none. Items must be non-null,
     * because equals is called on each.
     */
    private Menu createLocaleMenu(String menuName, Object[] items,ItemListener listener, Object activeItem)
    {
        Menu menu=new Menu(menuName);
        for (int i = 0; i < items.length; i++) {
            Object obj=items[i];
            String label = (obj instanceof Locale) ?
                   ((Locale)obj).getDisplayName() : Messages.translate(obj.toString());
            CheckboxMenuItem item = new ObjectCheckboxItem(label, obj, obj.equals(activeItem));
            item.addItemListener(listener);
            menu.add(item);
        }
        return menu;
    }

    /**
     * Makes a checkbox menu act as a radio group: every other item in the parent menu is unchecked
     * and the chosen one checked, which also restores an item the user just clicked off. The
     * parent must be a Menu holding only checkbox items, and null is ignored.
     */
    private void selectRadioItem(CheckboxMenuItem selectedItem) {
        if (selectedItem == null) {
            return;
        }
        Menu menu = (Menu)selectedItem.getParent();
        for (int i = 0; i < menu.getItemCount(); i++) {
            CheckboxMenuItem item = (CheckboxMenuItem) menu.getItem(i);
            if (item != selectedItem) {
                item.setState(false);
            }
        }
        selectedItem.setState(true);
    }

    /**
     * Used for view-only changes. In single mouse mode the sync controls stay disabled, whatever
     * value is passed.
     */
    private void setMouseControlsEnabled(boolean enabled) {
        // Changes apply only while the current handler reports isAbsolute.
        if (mouseHandlingEnabled && currentMouseHandler.isAbsolute()) {
            if (syncButton != null) {
                syncButton.setEnabled(enabled);
            }
            if (fastSyncItem != null) {
                fastSyncItem.setEnabled(enabled);
            }
            if (intelligentSyncItem != null) {
                intelligentSyncItem.setEnabled(enabled);
            }
        }
    }

    /**
     * Passing true requires relativeMouseHandler to be non-null, or the isAbsolute call fails.
     * enableSingleMouseMode checks this before calling.
     */
    private void setMouseMode(boolean singleMouse) {
        // Switch modes
        if (singleMouse) {
            // The radio items are null when the mouse menu was not built, and selectRadioItem then
            // does nothing.
            currentMouseHandler = relativeMouseHandler;
            selectRadioItem((CheckboxMenuItem) singleMouseItem);
        }
        else {
            currentMouseHandler = absoluteMouseHandler;
            selectRadioItem((CheckboxMenuItem) doubleMouseItem);
        }

        // Update controls
        if (currentMouseHandler.isAbsolute()) {
            // In absolute mode the sync controls follow viewOnly, and in relative mode all of them
            // are disabled. The mode button shows frame 1 or 0, but only when a relative handler
            // exists.
            if (fastSyncItem != null) {
                fastSyncItem.setEnabled(!viewOnly);
            }
            if (intelligentSyncItem != null) {
                intelligentSyncItem.setEnabled(!viewOnly);
            }
            if (syncButton != null) {
                syncButton.setEnabled(!viewOnly);
            }
            if( relativeMouseHandler != null ) {
                mouseModeButton.setFrame(1);
            }
        } else  {
            if (fastSyncItem != null) {
                fastSyncItem.setEnabled(false);
            }
            if (intelligentSyncItem != null) {
                intelligentSyncItem.setEnabled(false);
            }
            if (syncButton != null) {
                syncButton.setEnabled(false);
            }
            if( relativeMouseHandler != null ) {
                mouseModeButton.setFrame(0);
            }
        }

        // Switch to the new handler
        remoteView.setMouseHandler(currentMouseHandler);

        // Tell the other side about the new mouse mode
        if ( !singleMouse ) {
            // Only the switch to double mode is announced, with the same byte 2 the Fast Sync item
            // sends; nothing is sent before a session exists.
            try {
                if( session != null ) {
                  session.options.writeMouseSyncEvent((byte) 2);
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    // ActionListener interface (menu command handling)
    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();

        try {
            // Decides whether focus returns to the view at the end; only showing the SAS panel
            // turns it off.
            boolean mustValidate = true;
            if (source == driveRedirButton) {
                toggleDriveRedirection();
            }
            else if (source == filterButton) {
                toggleSasPanel();
                // With the SAS panel shown, focus is not handed back to the view.
                if(sasPanelShown==true) {
		  mustValidate = false;
		}
            }
            else if (source == syncButton) {
                // Each sync control sends its own byte: this button sends 0, Intelligent Sync
                // sends 1 and Fast Sync sends 2.
                session.options.writeMouseSyncEvent((byte) 0);
            }
            else if (source == fullScreenButton) {
                enterFullScreen(FULL_SCREEN_FIT);
            }
            else if (source == fullScreenStretchButton) {
                enterFullScreen(FULL_SCREEN_STRETCH);
            }
            else if (source == fullScreenResizeButton) {
                enterFullScreen(FULL_SCREEN_RESIZE);
            }
            else if (source == screenshotItem) {
	      remoteView.painter.copyScreenshot();
            }
            else if (source == fastSyncItem) {
                session.options.writeMouseSyncEvent((byte) 2);
            }
            else if (source == intelligentSyncItem) {
                // After byte 1 is sent, a synthetic mouse move to the current handler's anchor
                // point is fed to the view with the current time.
                session.options.writeMouseSyncEvent((byte) 1);
                Date date = new Date();
                MouseEvent simEvent=new MouseEvent(remoteView, MouseEvent.MOUSE_MOVED,
                 date.getTime(),0, currentMouseHandler.anchorPoint.x, currentMouseHandler.anchorPoint.y, 0, false);
                remoteView.processEvent(simEvent);
            }
            else if (source == autoAdjustButton) {
                session.options.sendCommand(VideoSettingsFrame.AUTO_ADJUST, (short) 0);
            }
            else if (source == refreshVideoItem) {
                session.options.requestRefresh();
            }
            else if (source == mouseModeButton) {
                // Switch mouse handling modes
                if (currentMouseHandler == absoluteMouseHandler) {
                    // The button toggles: from the absolute handler it tries single mode, and
                    // otherwise it returns to double mode.
                    enableSingleMouseMode();
                }
                else {
                    enableDoubleMouseMode();
                }
            }
            else if (((MenuItem)source).getParent()!=null && ((MenuItem)source).getParent() == predefinedMenu) {
                // Predefined items carry no value, so selectSpeed receives the item label. The old
                // color depth name is kept to see whether the preset changed the depth as well.
                MenuItem sourceItem = (MenuItem)source;

                // Are the colorDepth or encoding changed?
                boolean encodingChanged = false;
                boolean colorDepthChanged = false;

                RFBEncoding encoding = connectionOptions.encoding;
                String current_depth = encoding.getColorDepthName();

                // Change bulk encoding options
                encodingChanged = encoding.selectSpeed(sourceItem.getLabel());
                if (! current_depth.equals(encoding.getColorDepthName())) {
                    colorDepthChanged = true;
                }

                // Sync menu state
                if (encodingChanged) {
                    syncMenuState();
                    // encodingsChanged is set on every encoding change, but markEncodingsChanged is called
                    // only when the colour depth changed too.
                    activeProtocolHandler.encodingsChanged = true;
                    if (colorDepthChanged) {
                        try {
                            activeProtocolHandler.markEncodingsChanged();
                        }
                        catch (IOException ex) {
                            // A failed full update request is logged rather than thrown.
                            logStream.println(Messages.translate("Unable to send Full Framebuffer Update Request message"));
                        }
                    }
                }
            }

            if (mustValidate) {
                visit(null);
            }
        }
        catch (IOException ex) {
            // An IOException from any session write above is printed, and the focus hand-back is
            // then skipped.
            ex.printStackTrace();
        }
    }

    // ItemListener interface (menu command handling)
    public void itemStateChanged(ItemEvent evt) {
        final MenuItem source = (MenuItem) evt.getSource();

        if (source == monitorOnlyItem) {
            // Selected turns view-only mode on, and deselected turns it off.
            setViewOnlyMode(evt.getStateChange() ==
                            ItemEvent.SELECTED);
        }
        else if (source == exclusiveItem) {
            // The new state is written as on or off. Any exception, including one caused by a
            // missing session, is logged with its message.
            String state = (evt.getStateChange() ==
                            ItemEvent.SELECTED) ? "on" : "off";
            try {
                session.options.writeUserSetting(
                    "exclusive", state);
            }
            catch(Exception exc) {
                logStream.println(Messages.translate("Exclusive") + " " + state +
                                  " " + exc.getMessage());
            }
            visit(null);
        }
	else if (source == readabilityItem) {
	  // Selecting the filter turns the view's show-cursor flag on, and deselecting turns it off.
	  if(evt.getStateChange() == ItemEvent.SELECTED) {
            remoteView.setShowCursor(true);
          }
          else {
            remoteView.setShowCursor(false);
          }
	  visit(null);
	    }
        else if (source == scale100Item || source == scale50Item
                 || source == scale25Item || source == scale150Item
                 || source == scaleToFitItem) {
            // Rescales only when a different scale item is picked. Fit and 150% drop the scroll
            // pane, 100% uses it at scale 1, and 50% and 25% hide the status panel while keeping
            // the scroll pane.
            if (selectedScaleItem != source) {
                selectedScaleItem = source;
                if (source == scaleToFitItem) {
                    setPanelHidden(false,false);
                    setScrollMode(false, true);
                    remoteView.setFitToWindow(true);
                }
                else {
                    if (source == scale150Item) {
                        setPanelHidden(false, false);
                        setScrollMode(false, true);
                        remoteView.setFitToWindow(false);
                        remoteView.setScale(1.5, 1.5);
                    }
                    else
                    if (source == scale100Item) {
                        setPanelHidden(false, false);
                        setScrollMode(true, true);
                        remoteView.setFitToWindow(false);
                        remoteView.setScale(1.0, 1.0);
                    }
                    else {
                        // avoid unused space
                        setPanelHidden(true, false);
                        setScrollMode(true, false);
                        remoteView.setFitToWindow(false);
                        if (source == scale50Item) {
                            remoteView.setScale(0.5, 0.5);
                        }
                        else if (source == scale25Item) {
                            remoteView.setScale(0.25, 0.25);
                        }
                    }
                }
            }
            // Runs even for the item already selected, restoring the check mark the click just
            // toggled off.
            selectRadioItem( (CheckboxMenuItem) source);
            visit(null);
        }
        else if (source == chatWindowItem) {

            // Without a chat dialog the item still toggles, but nothing is shown.
            if (chatWindow != null) {

                if (evt.getStateChange() == ItemEvent.SELECTED) {

		   // The listener unchecks the menu item when the dialog is closed from its own window,
		   // keeping the two in step.
		   if(!chatListenerAdded) {
                       final CheckboxMenuItem chatItem=(CheckboxMenuItem)(evt.getSource());
		       chatWindow.getDialog().addWindowListener(new WindowAdapter() {
                           public void windowClosing(WindowEvent event) {
                               chatItem.setState(false);
                           }
                       });
		       chatListenerAdded = true;
		    }

                    chatWindow.setDialogVisible(true);
                }
                else {
                    chatWindow.setDialogVisible(false);
                }
            }
            visit(null);
        }
        else if (source == softKbdItem) {
            final CheckboxMenuItem item = (CheckboxMenuItem)source;
            // A new soft keyboard is made whenever none is open and the item is checked. If
            // KbdFactory returns null, the item is unchecked and a hint to choose a mapping is
            // logged.
            if( null == softKbdWindow && item.getState()) {
                softKeyboard = KbdFactory.getInstance().getSoftKbd(keyHandler,softKbdLocale,sessionTitle,true);
                if(softKeyboard != null ) {
                    softKbdWindow = softKeyboard.getAsWindow(this);
                       // Intercept close event
                      softKbdWindow.addWindowListener(new WindowAdapter() {
                          public void windowClosing(WindowEvent event) {
                              item.setState(false);
                          }
                      });
                } else {
                    ((CheckboxMenuItem)source).setState(false);
                    softKbdWindow = null;
                    logStream.println("Show failed, please choose a soft keyboard mapping first");
                }
            }

            if(item.getState()&&softKbdWindow!=null) {
                // place window at the bottom right of this panel
		Point point = getLocationOnScreen();
		Dimension parentSize = getSize();
		Dimension size = softKbdWindow.getSize();
		// Overlaps the panel's bottom right by 4 pixels: a panel at 100,100 of 800 by 600 with a
		// 300 by 200 window puts the window at 604,504.
		point.translate(parentSize.width-size.width+4, parentSize.height-size.height+4);
		softKbdWindow.setLocation(point);
                softKbdWindow.show();
            }
            else {
                // Unchecking disposes the window and clears the reference, so the next show builds
                // a new one.
                if(softKbdWindow!=null) {
                    softKbdWindow.hide();
                    softKbdWindow.dispose();
                }
                softKbdWindow=null;
            }
        }
        else if ((source.getParent()!=null && source.getParent()==softKbdMappingMenu) || source.getParent()==localKbdMenu) {
                // Items of both locale menus carry a Locale value. A soft keyboard mapping goes to
                // the open soft keyboard and the URL panel and is saved as softkbd_mapping. A
                // local keyboard locale goes to the view and is saved as localkbd_mapping. Save
                // failures are only printed.
                final ObjectCheckboxItem objItem = (ObjectCheckboxItem)source;
		if(softKbdMappingMenu ==(source.getParent())) {
                    softKbdLocale = (Locale) objItem.value;
		    if(softKeyboard!=null) {
                      softKeyboard.setMapping(softKbdLocale);
                    }
	            if(urlPanel!=null) {
		        urlPanel.applyLocale(softKbdLocale);
		    }

                    try {
                        session.options.writeUserSetting("softkbd_mapping", softKbdLocale.toString());
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                 }
                 else if (localKbdMenu==(source.getParent())) {
                    localKbdLocale = (Locale) objItem.value;
                    remoteView.setKeyboardLocale(localKbdLocale);
                    try {
                        session.options.writeUserSetting("localkbd_mapping", localKbdLocale.toString());
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }


                 }
                 // Keeps exactly one entry checked in the menu the item belongs to.
                 selectRadioItem(objItem);
	}
	else if (source.getParent()!=null && source.getParent()==localCursorItem) {
                  // The item's value becomes the new cursor entry; it is made current, shown on
                  // the view and saved by name as rc.local_cursor.
                  final ObjectCheckboxItem objItem = (ObjectCheckboxItem)source;
                  localCursor = (CursorEntry) objItem.value;
                  cursorManager.setCurrent(localCursor);
                  remoteView.setCursor(localCursor.cursor);
                  try {
                    session.options.writeUserSetting("rc.local_cursor", localCursor.name);
                  }
                  catch (Exception ex) {
                    ex.printStackTrace();
                  }
                 selectRadioItem(objItem);
        }
	else if(source == videoSettingsItem) {
           // As with the chat window, the close listener is added on the first show only and
           // unchecks the item.
           if(evt.getStateChange() == ItemEvent.SELECTED) {
             if(!videoListenerAdded) {
                final CheckboxMenuItem videoItem=(CheckboxMenuItem)(evt.getSource());
                videoSettingsWindow.getDialog().addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent event) {
                        videoItem.setState(false);
                    }
                });
                videoListenerAdded = true;
             }
             videoSettingsWindow.setVisible(true);
         } else  {
             videoSettingsWindow.setVisible(false);
         }

       } else if(source == singleMouseItem) {
          enableSingleMouseMode();
       } else if(source == doubleMouseItem) {
          enableDoubleMouseMode();
       }
       else if (source.getParent()==compressionMenu || source.getParent()==colorDepthMenu || source == lossyItem) {

            // colorDepthChanged starts true, so a lossy change also requests a full update. A
            // compression change clears it when the depth name stays the same, and a color depth
            // choice sets both flags from selectColorDepth.
            final RFBEncoding encoding = connectionOptions.encoding;

            boolean encodingChanged = false;
            boolean colorDepthChanged = true;
            if(source.getParent()==compressionMenu) {
               final ObjectCheckboxItem objItem = (ObjectCheckboxItem)source;
               String old_depth = encoding.getColorDepthName();
               encodingChanged =  encoding.selectCompression((String)objItem.value);
               if (old_depth.equals(encoding.getColorDepthName())) {
                   colorDepthChanged = false;
               }
            }
            else if(source.getParent()==colorDepthMenu) {
                final ObjectCheckboxItem objItem = (ObjectCheckboxItem)source;
                encodingChanged = colorDepthChanged = connectionOptions.encoding.selectColorDepth((String)objItem.value);
            }
            else if ( source == lossyItem ) {
                encodingChanged =  connectionOptions.encoding.setLossy(lossyItem.getState());
            }

            // Same follow-up as for presets: re-sync the menus, flag the handler, and request a
            // full update when the depth changed.
            if (encodingChanged) {
                syncMenuState();
                activeProtocolHandler.encodingsChanged = true;
                if (colorDepthChanged) {
                    try {
                        activeProtocolHandler.markEncodingsChanged();
                    }
                    catch (IOException ex) {
                        logStream.println(Messages.translate("Unable to send Full Framebuffer Update Request message"));
                    }
                }
            }
        }
    }

    /**
     * The mouse button shows frame 5 while view-only and 4 otherwise, matching createMouseButton.
     * The sync controls change only in absolute mouse mode, and viewOnly is stored last, after
     * setMouseControlsEnabled has run.
     */
    private void setViewOnlyMode(boolean enabled) {
        remoteView.setViewOnly(enabled);
        statusPanel.setLocked(enabled);
        if(videoSettingsWindow != null ) {
          videoSettingsWindow.setReadOnly(enabled);
        }
        if(mouseButton != null) {
            mouseButton.setFrame( enabled ? 5 : 4);
        }
        visit(null);
        setMouseControlsEnabled(!enabled);
        this.viewOnly = enabled;
    }

    /**
     * This requires driveRedirButton to exist and the parent to be a ConsoleFrame. Frames 7 and 6
     * show on and off.
     */
    private void toggleDriveRedirection() {
      driveRedirShown = !driveRedirShown;

      driveRedirButton.setFrame(driveRedirShown?7:6);

      if(driveRedirShown==true) {
	((ConsoleFrame) getParent()).showDriveRedirection(true);
      }
      else {
	((ConsoleFrame) getParent()).showDriveRedirection(false);
      }

    }

    /**
     * Needs filterButton, set by attachFilterPanel, and a ConsoleFrame parent. The button shows
     * frame 9 while the panel is shown and 8 while it is hidden.
     */
    private void toggleSasPanel() {
      
      sasPanelShown = !sasPanelShown;

      filterButton.setFrame(sasPanelShown?9:8);

      if(sasPanelShown==true) {
	((ConsoleFrame) getParent()).showSasPanel(true);
      }
      else {
	((ConsoleFrame) getParent()).showSasPanel(false);
      }

    }

    /**
     * Needs the menus built by addEncodingMenu. All presets are enabled. Compression and color
     * depth items are checked when their value equals the current name, and a color depth item is
     * enabled only when supportsCompression accepts its value.
     */
    private void syncMenuState() {
        RFBEncoding encoding = connectionOptions.encoding;

        // - Presets: enable all
        Menu menu = predefinedMenu;

            for (int i = 0; i < menu.getItemCount(); i++) {
                menu.getItem(i).setEnabled(true);
            }

        // - Compression menu
        menu = compressionMenu;
        String compressionName = encoding.getCompressionName();
        for (int i = 0; i < menu.getItemCount(); i++) {
                ObjectCheckboxItem item = (ObjectCheckboxItem) menu.getItem(i);
                item.setState( ((String)item.value).equals(compressionName) );
        }

        // - ColorDepth menu
        menu = colorDepthMenu;
        String colorDepthName = encoding.getColorDepthName();
        for (int i = 0; i < menu.getItemCount(); i++) {
            ObjectCheckboxItem item = (ObjectCheckboxItem) menu.getItem(i);
            String label = (String) item.value;
            boolean allowed = encoding.supportsCompression(label);
            item.setEnabled(allowed);
            item.setState(label.equals(colorDepthName));
        }

        // - Lossy menu
        if (encoding.isPreset()) {
            lossyItem.setState(encoding.isLossy());
        }
    }

    /**
     * Subclasses can override the text that enableSingleMouseMode shows when no fast sync keys are
     * set.
     */
    protected String getMouseHotkeyMessage() {
        return Messages.translate("Please define a mouse hotkey in \"User Console\" Settings.");
    }

    /**
     * Maps 0 to 100 percent onto frames 0 to 5. At or below 0 gives 0, at or above 100 gives 5,
     * and values between give 5 times value over 100 plus 1 with integer division, so 1 gives 1,
     * 50 gives 3 and 99 gives 5. Without a WLAN button nothing is shown.
     */
    public void setWlanQuality(int value) {
        final int minState=0;
        final int maxState=5;
        int newState = minState;
        int min = 0;
        int max = 100;
        if(value <= min) {
          newState = minState;
        }
        else if(value >= max) {
          newState = maxState;
        }
        else {
          newState=( ( ( (maxState - minState) * (value - min)) / (max - min))) + minState + 1;
        }

        if(wlanButton != null) {
          wlanButton.setFrame(newState);
          wlanLabel.setText(Messages.translate("WLAN link quality: ")+value + "%");
        }

    }

    /**
     * Keeps the exclusive check item in step with the reported state and redraws the share button.
     */
    public void setExclusiveState(boolean  state) {
      this.exclusiveActive = state;
      if(exclusiveItem != null) {
         exclusiveItem.setState(exclusiveActive);
      }
      updateShareButton();
    }

    public void setVideoState(int state) {
        videoState = state;
        updateShareButton();
    }

    /** Toggle (enable/disable) mouse mode. */
    public void toggleMouseMode(boolean enable) {
        // Entering saves the local NumLock state, applies numLockState and switches to single
        // mouse mode. Platforms without locking key support skip the NumLock part silently.
        if (enable) {
            // Save and set NumLock state
            try {
                savedNumLock =
                    Toolkit.getDefaultToolkit().getLockingKeyState(
                        KeyEvent.VK_NUM_LOCK);
                setNumLock(numLockState);
            }
            catch (UnsupportedOperationException ex) {}

            // Switch into single mouse mode
            enableSingleMouseMode();

        } else{

            // Wait a second if NumLock state has been changed recently
            while (System.currentTimeMillis() - lastLockTime < 1000) {
                // Blocks the calling thread in 200 ms steps until a second has passed since the
                // last NumLock change, so a change 300 ms ago costs four sleeps, 800 ms.
                try {
                    Thread.sleep(200);
                }
                catch (InterruptedException ex) {}
            }

            // Restore NumLock state
            try {
                Toolkit.getDefaultToolkit().setLockingKeyState(
                    KeyEvent.VK_NUM_LOCK, savedNumLock);
                // Recorded so that setNumLock ignores changes during the next second.
                lastLockTime = System.currentTimeMillis();
            }
            catch (UnsupportedOperationException ex) {}

            // Release grabbed cursor
            releaseRelativeMouse();

            // Switch into double mouse mode (client handles the cursor)
            enableDoubleMouseMode();
        }
    }

    /** Change NumLock locking key state. */
    public void setNumLock(boolean state) {
        // Wait a bit so we don't change it too often
        if (System.currentTimeMillis() - lastLockTime < 1000) {
            // A request within a second of the last change is dropped without updating
            // numLockState.
            return;
        }
        numLockState = state;

        // Note last modification time
        lastLockTime = System.currentTimeMillis();

        // Set NumLock state
        try {
            Toolkit.getDefaultToolkit().setLockingKeyState(
                KeyEvent.VK_NUM_LOCK, state);
        }
        catch (UnsupportedOperationException ex) {}
    }

    /** Change CapsLock locking key state. */
    public void setCapsLock(boolean state) {
        // Set Caps Lock state
        try {
            // Caps Lock and Scroll Lock are set at once, without the one-second limit that applies
            // to NumLock.
            Toolkit.getDefaultToolkit().setLockingKeyState(
                KeyEvent.VK_CAPS_LOCK, state);
        }
        catch (UnsupportedOperationException ex) {}
    }

    /** Change ScrollLock locking key state. */
    public void setScrollLock(boolean state) {
        // Set ScrollLock state
        try {
            Toolkit.getDefaultToolkit().setLockingKeyState(
                KeyEvent.VK_SCROLL_LOCK, state);
        }
        catch (UnsupportedOperationException ex) {}
    }

    /**
     * With exclusive access, the frame is 2 when the handler's options report open and 3 when not;
     * any exception, such as there being no handler yet, counts as open. Without exclusive access
     * the frame is 1 for a video state above 1 and 0 otherwise.
     */
    private void updateShareButton() {
      if(shareModeButton  == null) return;
      if(exclusiveActive) {
        boolean busy = true;
	try {
          busy  = activeProtocolHandler.options.isOpen();
	}
	catch(Exception exc) {
	}
	if(busy) {
          shareModeButton.setFrame(2);
	}
	else {
          shareModeButton.setFrame(3);
        }
      }
      else {
        if (videoState>1)  {
          shareModeButton.setFrame(1);
	}
	else{
          shareModeButton.setFrame(0);
	}
      }
    }

    /**
     * Without a relative handler, a dialog gives the reason: old Java first, then missing fast
     * sync keys, then the stored construction error or a generic message. The panel then stays in
     * double mode and no setting is saved. Otherwise it switches, logs a hint and saves yes.
     */
    public void enableSingleMouseMode() {
        if (null == relativeMouseHandler) {
            String message;
            if (!config.isJava14Plus()) {
                message = Messages.translate("Java VM version not suported. Version 1.4 or higher required.");
            }
            else if (fastSyncKeys == null || fastSyncKeys.length() == 0) {
                message = getMouseHotkeyMessage();
            }
            else {
                message = singleMouseError;
                if (null == message)
                    message = Messages.translate("Unknown error while activating single mouse mode.");
            }
            Dialog dialog = new MessageDialog(message, Messages.translate("Could not activate single mouse mode"), 0, true);
            dialog.show();
            dialog.dispose();
            dialog = null;
            setMouseMode(false);
        }
        else {
            setMouseMode(true);
            logStream.println(Messages.translate("Single mouse mode (click into screen to start)"));
            saveSingleMouseSetting("yes");

        }
    }

    /**
     * Switches to the absolute handler, logs a hint and saves no.
     */
    public void enableDoubleMouseMode() {
        setMouseMode(false);
        logStream.println(Messages.translate("Double mouse mode (use 'Keyboard/Mouse Settings' to setup)"));
        saveSingleMouseSetting("no");
    }

    /**
     * The relative handler's cursor is updated only while that handler is current.
     */
    public void releaseRelativeMouse() {
        if (currentMouseHandler == relativeMouseHandler) {
            relativeMouseHandler.updateCursor();
        }
    }

    /**
     * Store as a user preferences
     */
    public void saveSingleMouseSetting(String singleMouseState)
    {
        // Saved under exclusive_mouse; an IOException is logged with its message.
        try {
            session.options.writeUserSetting("exclusive_mouse", singleMouseState);
        }
        catch (IOException ex) {
            logStream.println(Messages.translate("Saving single mouse mode failed:")+" "+ex.getMessage());
        }
    }

    /**
     * Copies the elements in order into a new array of the same size, so an empty vector gives an
     * empty array.
     */
    private Object[] vectorToArray(Vector v) {

      Object[] result = new Object[v.size()];
      for (int i=0; i < v.size(); i++) {
        result[i]=v.elementAt(i);
      }
      return result;

    }

    /**
     * Stats text label that keeps a reference to its owning panel; initialize places it west of
     * the small buttons in the south.
     */
    public static class StatsLabel extends TextLabel {
        private final ServerConsolePanelBase owner;

        StatsLabel(ServerConsolePanelBase p) {
            super(Messages.translate("   Fps: 88 In: 8888 KB/s Out: 888 KB/s "));
            this.owner=p;
        }
    }
}
