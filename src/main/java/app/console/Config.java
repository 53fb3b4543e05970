package app.console;

/**
 * What the running Java runtime offers, probed once for the whole process.
 */
public class Config {

    private static Config instance;

    private final boolean java14Plus = hasClass("java.awt.event.MouseWheelEvent");
    private final boolean jsse = hasClass("javax.net.ssl.SSLContext");

    public static synchronized Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    private static boolean hasClass(String name) {
        try {
            // looked up only: initializing an AWT event class here could wait on the AWT lock
            Class.forName(name, false, Config.class.getClassLoader());
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Key locations, wheel events, volatile images, full screen and screen insets exist. */
    public boolean isJava14Plus() {
        return java14Plus;
    }

    /** Privileged AWT (Robot, system clipboard) may be used. */
    public boolean isExtendedAllowed() {
        return System.getSecurityManager() == null;
    }

    /** The console is shown inside a foreign page without its own controls. */
    public boolean isEmbedded() {
        return false;
    }

    public boolean supportsDriveRedirection() {
        return true;
    }

    public boolean supportsJsse15() {
        return jsse && java14Plus;
    }

    public boolean supportsJsse14() {
        return jsse && java14Plus;
    }

    public boolean supportsJsse10() {
        return jsse;
    }

    public boolean supportsNetscapeSsl() {
        return false;
    }

    /** Images come from the class path, not from the base URL. */
    public boolean useBaseUrlForImages() {
        return false;
    }

    /** Custom cursors are loaded when their description file is on the class path. */
    public boolean useCustomCursors() {
        return Config.class.getResource("/nn/pp/rc/cursors.txt") != null;
    }

    public boolean useExtendedMouseHandling() {
        return java14Plus;
    }

    public boolean keyLocatorEnabled() {
        return java14Plus;
    }
}
