/*
 * Top-level AWT frame holding a ServerConsolePanelBase plus two optional panels that are loaded by
 * reflection through a supplied class loader. The drive redirection panel is created in the
 * constructor and shown at the top; the other UrlPanelBase is created on demand by ensureSasPanel
 * and shown at the bottom. Both loaders return null on any failure, and both show methods do
 * nothing when their panel is null. Closing the window runs closeConsole, opens the close URL set
 * through setCloseUrl via the applet context, notifies the AppletHost, and exits the JVM when
 * there is no applet context.
 */
package app.console;

import java.applet.AppletContext;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

public class ConsoleFrame extends Frame {
    class SasPanelLoader {

        /**
         * Passing false to Class.forName loads the class without initializing it. The instance is
         * built from the base URL and the console panel's connection options and soft keyboard
         * locale. Any failure is printed with its stack trace and returns null.
         */
        public UrlPanelBase loadSasPanel(ClassLoader loader, URL url) {
            UrlPanelBase loaded = null;
            try {
                Class panelClass = Class.forName("nn.pp.sara.SasForensicPanel", false, loader);
                // getConstructor needs an exact parameter match, so the runtime classes of
                // the connection options and the locale must equal the declared types.
                Constructor constructor = panelClass.getConstructor(new Class[]{
                    URL.class, panel.getConnectionOptions().getClass(), panel.getSoftKbdLocale().getClass()
                });
                loaded = (UrlPanelBase) constructor.newInstance(new Object[]{
                    url, panel.getConnectionOptions(), panel.getSoftKbdLocale()
                });
            } catch (Exception exception) {
                System.out.println("loadSasPanel: " + exception);
                exception.printStackTrace();
            }
            return loaded;
        }

        SasPanelLoader() {
        }
    }

    class DriveRedirLoader {

        /**
         * Follows the same reflective pattern with a (URL, settings) constructor. A null result
         * makes the frame's constructor remove the drive redirection button.
         */
        public FramePanelBase loadCyroVexPanel(ClassLoader loader, URL url, ConnectionSettings settings) {
            FramePanelBase loaded = null;
            try {
                Class panelClass = Class.forName("app.cyrovex.CyroVexPanel", false, loader);
                Constructor constructor = panelClass.getConstructor(new Class[]{
                    URL.class, settings.getClass()
                });
                loaded = (FramePanelBase) constructor.newInstance(new Object[]{
                    url, settings
                });
            } catch (Exception exception) {
                System.out.println("loadCyroVexPanel: " + exception);
                exception.printStackTrace();
            }
            return loaded;
        }

        DriveRedirLoader() {
        }
    }

    /**
     * The title is boardName, a space, the translated label, then titleSuffix with no separator.
     */
    public ConsoleFrame(URL url, AppletContext context, ClassLoader loader, ConnectionSettings settings, String boardName, String titleSuffix, ServerConsolePanelBase consolePanel, AppletHost host) {
        super(boardName + " " + Messages.translate("KVM Console") + titleSuffix);
        documentUrl = null;
        documentTarget = null;
        listener = host;
        panel = consolePanel;
        baseUrl = url;
        classLoader = loader;
        connectionParams = settings;
        appletContext = context;
        enableEvents(223L);
        add(consolePanel, "Center");
        // When drive redirection is enabled but cannot be loaded, the drive redirection button is
        // removed so it does not point at an absent panel.
        if (settings.driveRedirection) {
            driveRedirPanel = loadDriveRedirection(loader, url, settings);
            if (driveRedirPanel != null) {
                consolePanel.setExtraControl(driveRedirPanel);
            } else {
                System.out.println("Could not load Drive Redirection classes.");
                consolePanel.removeDriveRedirButton();
            }
        }
    }

    /**
     * Does nothing when loading failed. After the panel is added at the top or removed, the remote
     * view's size is reset and the frame is packed again around its new contents.
     */
    void showDriveRedirection(boolean visible) {
        if (driveRedirPanel == null) {
            return;
        }
        if (visible) {
            add(driveRedirPanel, "North");
            driveRedirPanel.attachToFrame(this);
        } else {
            remove(driveRedirPanel);
        }
        panel.remoteView.resetSize();
        pack();
    }

    /**
     * Does nothing when no panel was loaded; otherwise adds the panel at the bottom and shows it,
     * or removes and hides it, then repacks.
     */
    void showSasPanel(boolean visible) {
        if (sasPanel == null) {
            return;
        }
        if (visible) {
            add(sasPanel, "South");
            sasPanel.show();
        } else {
            remove(sasPanel);
            sasPanel.hide();
        }
        pack();
    }

    /**
     * Order: hide the frame, restore it to the normal state, dispose it, disconnect the console
     * panel, then detach or hide the optional panels that exist.
     */
    public void closeConsole() {
        hide();
        // Calls Frame.setState(NORMAL) by reflection. A failure is only logged, so dispose still runs.
        try {
            Class paramTypes[] = {
                Integer.TYPE
            };
            Method method = Frame.class.getMethod("setState", paramTypes);
            Object args[] = new Object[1];
            args[0] = new Integer(Frame.NORMAL);
            method.invoke(this, args);
        } catch (Exception exception) {
            System.out.println("setState failed: " + exception.getMessage());
        }
        dispose();
        panel.disconnect();
        if (driveRedirPanel != null) {
            driveRedirPanel.detach();
        }
        if (sasPanel != null) {
            sasPanel.hide();
        }
    }

    protected void processWindowEvent(WindowEvent e) {
        // Iconify and deiconify events are deliberately ignored. Losing focus or being deactivated
        // releases the panel's relative mouse, and gaining focus calls the panel's visit with
        // null.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            closeConsole();
            if (documentUrl != null && appletContext != null) {
                if (documentTarget != null) {
                    appletContext.showDocument(documentUrl, documentTarget);
                } else {
                    appletContext.showDocument(documentUrl);
                }
            }
            if (listener != null) {
                listener.closeWindow();
            }
            // With no applet context, closing the window terminates the JVM, after the close URL
            // step and the host notification.
            if (appletContext == null) {
                System.exit(0);
            }
        } else if (e.getID() == WindowEvent.WINDOW_ICONIFIED || e.getID() == WindowEvent.WINDOW_DEICONIFIED) {
        } else if (e.getID() == WindowEvent.WINDOW_LOST_FOCUS || e.getID() == WindowEvent.WINDOW_DEACTIVATED) {
            panel.releaseRelativeMouse();
        } else if (e.getID() == WindowEvent.WINDOW_GAINED_FOCUS) {
            panel.visit((Component) null);
        }
    }

    /**
     * Resolves url against baseUrl. Nothing happens when baseUrl is null, and a malformed URL is
     * logged while the previous close URL is kept.
     */
    public void setCloseUrl(String url, String target) {
        if (baseUrl != null) {
            try {
                documentUrl = new URL(baseUrl, url);
                documentTarget = target;
            } catch (MalformedURLException e) {
                panel.logStream.println(Messages.translate("Console: OnCloseURL:") + " " + e);
            }
        }
    }

    /**
     * Loading is tried only when Config reports drive redirection support; otherwise null is
     * returned, and the constructor handles that the same way as a failed load.
     */
    private FramePanelBase loadDriveRedirection(ClassLoader loader, URL url, ConnectionSettings settings) {
        FramePanelBase loaded = null;
        if (Config.getInstance().supportsDriveRedirection()) {
            DriveRedirLoader driveRedirLoader = new DriveRedirLoader();
            loaded = driveRedirLoader.loadCyroVexPanel(loader, url, settings);
        }
        return loaded;
    }

    /**
     * The panel is loaded lazily, and a failed load leaves the field null so the next call tries
     * again. Options are applied on every call that has a panel, so repeated calls update an
     * already loaded one.
     */
    UrlPanelBase ensureSasPanel(boolean sharing, boolean viewOnly, boolean scale, boolean useRepeats, String userPasswd) {
        if (sasPanel == null) {
            SasPanelLoader sasPanelLoader = new SasPanelLoader();
            sasPanel = sasPanelLoader.loadSasPanel(classLoader, baseUrl);
        }
        if (sasPanel != null) {
            sasPanel.setOptions(sharing, viewOnly, scale, useRepeats, userPasswd);
        }
        return sasPanel;
    }

    private ServerConsolePanelBase panel;
    private FramePanelBase driveRedirPanel;
    private URL baseUrl;
    private ClassLoader classLoader;
    private ConnectionSettings connectionParams;
    private UrlPanelBase sasPanel;
    /**
     * Package-visible and may be null; processWindowEvent checks it before calling closeWindow.
     */
    AppletHost listener;
    private URL documentUrl;
    private String documentTarget;
    private AppletContext appletContext;
}
