// Stand-in for a web browser with the Java Plug-in, which no longer exists for Java 17: it does the
// browser's part for app.console.RemoteConsoleApplet and no more. One Frame plays the browser window and
// holds the applet; an AppletStub/AppletContext give it its parameters, code base and document display.
//  - parameters: the <param name=".." value=".."> tags of a small HTML page (code, width and height from
//    its <applet> tag); getParameter ignores case, like the browsers did.
//  - code base and document base: http://127.0.0.1:<port>/, so the applet's getRemoteHost/getRemotePort
//    point at the (stand-in) device on that port.
//  - init() (catching Throwable: parameterError stops the thread with ThreadDeath), then start().
//  - showDocument and showStatus print what they are asked to show; getImage reads images under the
//    code base from the page's folder.
//  - the browser's JavaScript window is stubs/netscape/javascript/JSObject.java: this frame is
//    registered with it, so the applet's eval("window.close()") closes it; closing it stops and
//    destroys the applet and ends the program.
// Build and run (from the repository root, after mvn -B -q compile; an X display is needed):
//   javac --limit-modules java.se -cp target/classes -d target/applet-host \
//         stubs/netscape/javascript/JSObject.java stubs/applet/*.java
//   java --limit-modules java.se -cp target/classes:target/applet-host AppletHostStandIn stubs/applet/inframe.html 5900
// --limit-modules java.se keeps the JDK's jdk.jsobject module out, so the stand-in JSObject on the class
// path is the one used (without it, getWindow fails with NoSuchMethodError and the window stays open).

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import netscape.javascript.JSObject;

@SuppressWarnings("removal")
public class AppletHostStandIn implements AppletStub, AppletContext {
    private static final Pattern ATTRIBUTE =
        Pattern.compile("([\\w.]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    private final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, String> appletTag = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final File folder;
    private final URL codeBase;
    private final Frame browser = new Frame("Applet host stand-in");
    private Applet applet;

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: AppletHostStandIn <page.html> [device port, default 5900]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 5900;
        new AppletHostStandIn(new File(args[0]), port).run();
    }

    AppletHostStandIn(File page, int port) throws Exception {
        folder = page.getAbsoluteFile().getParentFile();
        codeBase = new URL("http://127.0.0.1:" + port + "/");
        String html = new String(Files.readAllBytes(page.toPath()), "UTF-8");
        Matcher tag = Pattern.compile("<(applet|param)\\b([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
        while (tag.find()) {
            Map<String, String> a = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Matcher m = ATTRIBUTE.matcher(tag.group(2)); m.find(); ) {
                String v = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
                a.put(m.group(1), v.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&amp;", "&"));
            }
            if (tag.group(1).equalsIgnoreCase("applet")) {
                appletTag.putAll(a);
            } else if (a.containsKey("name")) {
                params.put(a.get("name"), a.getOrDefault("value", ""));
            }
        }
    }

    void run() throws Exception {
        String code = appletTag.getOrDefault("code", "app.console.RemoteConsoleApplet").replaceFirst("\\.class$", "");
        int width = Integer.parseInt(appletTag.getOrDefault("width", "800"));
        int height = Integer.parseInt(appletTag.getOrDefault("height", "600"));
        System.out.println("applet " + code + " " + width + "x" + height + ", code base " + codeBase + ", "
            + params.size() + " parameters");
        applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        applet.setStub(this);
        browser.add(applet);
        JSObject.setBrowserWindow(browser);
        browser.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                browser.dispose();
            }

            public void windowClosed(WindowEvent e) {
                System.out.println("browser window closed");
                try {
                    applet.stop();
                    applet.destroy();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                System.exit(0);
            }
        });
        // A browser has set up AWT's mouse events long before: set up later on this thread while the X
        // thread delivers a pointer-crossing event into the window, the two can deadlock (Java 17, X11).
        Class.forName("java.awt.event.MouseWheelEvent");
        browser.setVisible(true); // as in a browser, the applet is displayable and sized before init()
        browser.setSize(width + browser.getInsets().left + browser.getInsets().right,
            height + browser.getInsets().top + browser.getInsets().bottom);
        browser.validate();
        try {
            applet.init();
        } catch (Throwable t) {
            System.out.println("applet init ended by " + t);
        }
        applet.start();
        browser.validate();
        applet.repaint();
    }

    // AppletStub
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return codeBase; }
    public URL getCodeBase() { return codeBase; }
    public String getParameter(String name) { return params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { applet.setSize(width, height); }

    // AppletContext
    public Image getImage(URL url) {
        String s = url.toString();
        if (s.startsWith(codeBase.toString())) {
            return Toolkit.getDefaultToolkit().getImage(new File(folder, s.substring(codeBase.toString().length())).getPath());
        }
        return Toolkit.getDefaultToolkit().getImage(url);
    }
    public AudioClip getAudioClip(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
    public void showDocument(URL url) { showDocument(url, "_self"); }
    public void showDocument(URL url, String target) { System.out.println("showDocument " + url + " target " + target); }
    public void showStatus(String status) { System.out.println("status: " + status); }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
