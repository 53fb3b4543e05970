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
         * Returns null on any failure. The failure is printed and not thrown.
         */
        public UrlPanelBase loadSasPanel(ClassLoader classloader, URL url) {
            UrlPanelBase urlpanelbase = null;
            try {
                Class class1 = Class.forName("nn.pp.sara.SasForensicPanel", false, classloader);
                // getConstructor needs an exact parameter match, so the runtime classes of
                // sharedContext and the locale must equal the declared types.
                Constructor constructor = class1.getConstructor(new Class[]{
                    ConsoleFrame.urlClass != null ? ConsoleFrame.urlClass : (ConsoleFrame.urlClass = ConsoleFrame.classForName("java.net.URL")), panel.getConnectionOptions().getClass(), panel.getSoftKbdLocale().getClass()
                });
                urlpanelbase = (UrlPanelBase) constructor.newInstance(new Object[]{
                    url, panel.getConnectionOptions(), panel.getSoftKbdLocale()
                });
            } catch (Exception exception) {
                System.out.println((new StringBuilder()).append("loadSasPanel: ").append(exception).toString());
                exception.printStackTrace();
            }
            return urlpanelbase;
        }

        SasPanelLoader() {
        }
    }

    class DriveRedirLoader {

        /**
         * Returns null on any failure. The failure is printed and not thrown.
         */
        public FramePanelBase loadCyroVexPanel(ClassLoader classloader, URL url, ConnectionSettings settings) {
            FramePanelBase framepanelbase = null;
            try {
                Class class1 = Class.forName("app.cyrovex.CyroVexPanel", false, classloader);
                Constructor constructor = class1.getConstructor(new Class[]{
                    ConsoleFrame.urlClass == null ? (ConsoleFrame.urlClass = ConsoleFrame.classForName("java.net.URL")) : ConsoleFrame.urlClass, settings.getClass()
                });
                framepanelbase = (FramePanelBase) constructor.newInstance(new Object[]{
                    url, settings
                });
            } catch (Exception exception) {
                System.out.println((new StringBuilder()).append("loadCyroVexPanel: ").append(exception).toString());
                exception.printStackTrace();
            }
            return framepanelbase;
        }

        DriveRedirLoader() {
        }
    }

    /**
     * The title is s, a space, the translated label, then s1 with no separator.
     */
    public ConsoleFrame(URL url, AppletContext appletcontext, ClassLoader classloader, ConnectionSettings settings, String s, String s1, ServerConsolePanelBase consolePanel, AppletHost host) {
        super((new StringBuilder()).append(s).append(" ").append(Messages.translate("KVM Console")).append(s1).toString());
        listener = null;
        documentUrl = null;
        documentTarget = null;
        appletContext = null;
        listener = host;
        panel = consolePanel;
        baseUrl = url;
        classLoader = classloader;
        connectionParams = settings;
        appletContext = appletcontext;
        enableEvents(223L);
        add(consolePanel, "Center");
        // When drive redirection is enabled but cannot be loaded, the drive redirection button is
        // removed so it does not point at an absent panel.
        if (settings.driveRedirection) {
            driveRedirPanel = loadDriveRedirection(classloader, url, settings);
            if (driveRedirPanel != null) {
                consolePanel.setExtraControl(driveRedirPanel);
            } else {
                System.out.println("Could not load Drive Redirection classes.");
                consolePanel.removeDriveRedirButton();
            }
        }
    }

    /**
     * Does nothing when drive redirection was never loaded.
     */
    void showDriveRedirection(boolean flag) {
        if (driveRedirPanel == null) {
            return;
        }
        if (flag) {
            add(driveRedirPanel, "North");
            driveRedirPanel.attachToFrame(this);
        } else {
            remove(driveRedirPanel);
        }
        // Resets the remote view size before pack so the frame is laid out again with the panel
        // added or removed.
        panel.remoteView.resetSize();
        pack();
    }

    /**
     * Does nothing until ensureSasPanel has loaded a panel.
     */
    void showSasPanel(boolean flag) {
        if (sasPanel == null) {
            return;
        }
        if (flag) {
            add(sasPanel, "South");
            sasPanel.show();
        } else {
            remove(sasPanel);
            sasPanel.hide();
        }
        pack();
    }

    /**
     * Order: hide, restore normal state, dispose, then disconnect and release the side panels.
     */
    public void closeConsole() {
        hide();
        // Calls Frame.setState(0) by reflection. A failure is only logged, so dispose still runs.
        Class class1 = ConsoleFrame.frameClass == null ? (ConsoleFrame.frameClass = ConsoleFrame.classForName("java.awt.Frame")) : ConsoleFrame.frameClass;
        try {
            Class aclass[] = {
                Integer.TYPE
            };
            Method method = class1.getMethod("setState", aclass);
            Object aobj[] = new Object[1];
            aobj[0] = new Integer(0);
            method.invoke(this, aobj);
        } catch (Exception exception) {
            System.out.println((new StringBuilder()).append("setState failed: ").append(exception.getMessage()).toString());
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

    /**
     * Does not call super, so WindowListeners registered on this frame receive no events.
     */
    protected void processWindowEvent(WindowEvent windowevent) {
        // 201 is WindowEvent.WINDOW_CLOSING.
        if (windowevent.getID() == 201) {
            closeConsole();
            // Shows the close URL only when both a URL and an applet context exist. A target is
            // used when one was given.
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
            // With no applet context the console runs standalone, so closing it ends the JVM.
            if (appletContext == null) {
                System.exit(0);
            }
        } else if (windowevent.getID() == 203 || windowevent.getID() == 204) {
        } else if (windowevent.getID() == 208 || windowevent.getID() == 206) {
            panel.releaseRelativeMouse();
        } else if (windowevent.getID() == 207) {
            panel.visit((Component) null);
        }
    }

    /**
     * Resolves s against baseUrl. Nothing happens when baseUrl is null, and a malformed URL is
     * logged while the previous close URL is kept.
     */
    public void setCloseUrl(String s, String s1) {
        if (baseUrl != null) {
            try {
                documentUrl = new URL(baseUrl, s);
                documentTarget = s1;
            } catch (MalformedURLException malformedurlexception) {
                panel.logStream.println((new StringBuilder()).append(Messages.translate("Console: OnCloseURL:")).append(" ").append(malformedurlexception).toString());
            }
        }
    }

    /**
     * Returns null when the runtime does not support drive redirection or loading fails.
     */
    private FramePanelBase loadDriveRedirection(ClassLoader classloader, URL url, ConnectionSettings settings) {
        FramePanelBase framepanelbase = null;
        if (Config.getInstance().supportsDriveRedirection()) {
            DriveRedirLoader driveredirloader = new DriveRedirLoader();
            framepanelbase = driveredirloader.loadCyroVexPanel(classloader, url, settings);
        }
        return framepanelbase;
    }

    /**
     * Loads the panel once. A failed load leaves sasPanel null and is retried on the next call.
     * Options are applied on every call.
     */
    UrlPanelBase ensureSasPanel(boolean flag, boolean flag1, boolean flag2, boolean flag3, String s) {
        if (sasPanel == null) {
            SasPanelLoader sasPanelLoader = new SasPanelLoader();
            sasPanel = sasPanelLoader.loadSasPanel(classLoader, baseUrl);
        }
        if (sasPanel != null) {
            sasPanel.setOptions(flag, flag1, flag2, flag3, s);
        }
        return sasPanel;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
     */
    static Class classForName(String s) {
        Class Test;
        try {
            Test = Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return Test;
    }

    private ServerConsolePanelBase panel;
    private FramePanelBase driveRedirPanel;
    private URL baseUrl;
    private ClassLoader classLoader;
    private ConnectionSettings connectionParams;
    private UrlPanelBase sasPanel;
    AppletHost listener;
    private URL documentUrl;
    private String documentTarget;
    private AppletContext appletContext;
    static Class frameClass;
    static Class urlClass;
}
