// Stand-in for a script or web page that drives the console through app.console.ConsoleApplet (the
// scripting facade over RemoteConsoleApplication). It starts the console with command-line parameters
// like RemoteConsoleApplication, waits until the device has sent its screen size, sends a key and a
// pointer click, prints what the facade reports, and exits.
// Run (from the repository root, after mvn -B -q compile; an X display is needed):
//   java -cp target/classes stubs/applet/ConsoleAppletExample.java -HOST 127.0.0.1 -PORT 5900 -username admin -password secret
// The device (java stubs/StandInKvmServer.java --port 5900) then prints "key release 30" and the pointer lines.

import app.console.ConnectionSettings;
import app.console.ConsoleApplet;
import app.console.ScreenRenderer;
import java.awt.BorderLayout;
import java.awt.Frame;

public class ConsoleAppletExample {
    public static void main(String[] args) throws Exception {
        ConsoleApplet console = new ConsoleApplet(args);
        new Frame().add(console.getRemoteConsole(), BorderLayout.CENTER); // an invisible holder, as in main
        console.runRemoteConsole(true); // the console opens in its own frame and connects
        ScreenRenderer screen = null;
        for (int i = 0; i < 100 && (screen == null || screen.getSize() == null); i++) {
            Thread.sleep(100);
            try {
                screen = console.getFramebufferInfo();
            } catch (NullPointerException notYet) {
                // no session yet
            }
        }
        if (screen == null || screen.getSize() == null) {
            System.out.println("not connected");
            System.exit(1);
        }
        Thread.sleep(500);
        System.out.println("connected, remote screen " + screen.getSize().width + "x" + screen.getSize().height);
        ConnectionSettings profile = console.getServerProfile();
        System.out.println("server profile: host " + profile.host + " port " + profile.primaryPort
            + ", depth (drive count) " + console.getDepth() + ", code base " + console.getCodeBase());
        console.sendKeyEvent(30); // sent as a key event with key number 30 (only the low 8 bits are sent)
        console.sendPointerEvent(true, 100, 80, 0, 1); // pointer at 100,80, button 1 down
        console.sendPointerEvent(true, 100, 80, 0, 0); // button up
        System.out.println("sent key 30 and a click at 100,80");
        Thread.sleep(1000);
        System.exit(0);
    }
}
