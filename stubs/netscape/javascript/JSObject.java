// Stand-in for the browser's JavaScript window object, netscape.javascript.JSObject (an abstract class of
// the Java Plug-in API). Java 17's own jdk.jsobject module has no getWindow(Applet), so RemoteConsoleApplet
// gets NoSuchMethodError there and never closes the browser window. This class keeps only what the applet
// uses: getWindow(applet) and eval("window.close()"), which closes the window the applet host registered.
// It is used only when jdk.jsobject is not resolved: compile and run with --limit-modules java.se
// (see stubs/applet/AppletHostStandIn.java).
package netscape.javascript;

import java.applet.Applet;
import java.awt.Window;

public class JSObject {
    private static Window browserWindow;

    /** The applet host registers the frame that plays the browser window. */
    public static void setBrowserWindow(Window window) {
        browserWindow = window;
    }

    @SuppressWarnings("removal")
    public static JSObject getWindow(Applet applet) {
        return new JSObject();
    }

    /** Only "window.close()" does something: it closes the registered window. */
    public Object eval(String script) {
        System.out.println("JSObject.eval: " + script);
        if (script.replace(" ", "").equals("window.close()") && browserWindow != null) {
            browserWindow.dispose();
        }
        return null;
    }
}
