package app.console;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/** Runs stubs/StandInKvmServer.java on a free loopback port and collects what it prints. */
class StandInDevice implements AutoCloseable {

    final int port;
    private final Process process;
    private final PrintStream stdin;
    private final List<String> lines = new ArrayList<>();
    private final List<AppletPanel> consoles = new ArrayList<>();

    StandInDevice(String... options) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(
            System.getProperty("java.home") + "/bin/java", "stubs/StandInKvmServer.java"));
        command.addAll(Arrays.asList(options));
        int given = command.indexOf("--port");
        port = given > 0 ? Integer.parseInt(command.get(given + 1)) : freePort();
        if (given < 0) command.addAll(Arrays.asList("--port", "" + port));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        stdin = new PrintStream(process.getOutputStream(), true);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    synchronized (lines) {
                        lines.add(line);
                        lines.notifyAll();
                    }
                }
            } catch (IOException ignored) { }
        });
        reader.setDaemon(true);
        reader.start();
        await("listening on 127\\.0\\.0\\.1:" + port);
    }

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Waits up to 20 s for a printed line that contains a match of the pattern; returns it. */
    String await(String regex) throws InterruptedException {
        Pattern p = Pattern.compile(regex);
        long end = System.currentTimeMillis() + 20000;
        synchronized (lines) {
            for (int seen = 0; ; ) {
                for (; seen < lines.size(); seen++) {
                    if (p.matcher(lines.get(seen)).find()) return lines.remove(seen);
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) throw new AssertionError("device never printed /" + regex + "/ in " + lines);
                lines.wait(left);
            }
        }
    }

    /** Starts the standalone console against this device, as its main method does. */
    AppletPanel console(String... parameters) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList("-HOST", "127.0.0.1", "-PORT", "" + port));
        args.addAll(Arrays.asList(parameters));
        RemoteConsoleApplication app = new RemoteConsoleApplication(args.toArray(new String[0]));
        new EventFrame().add(app.getRemoteConsole());
        app.runRemoteConsole(true);
        consoles.add(app.remoteConsole);
        return app.remoteConsole;
    }

    /** A field of the object or of a superclass, whatever its access. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(owner);
            } catch (NoSuchFieldException e) {
                if (c == Object.class) throw e;
            }
        }
    }

    /** The first button with this label in the container or below it. */
    static Button button(Container parent, String label) {
        for (Component c : parent.getComponents()) {
            if (c instanceof Button && label.equals(((Button) c).getLabel())) return (Button) c;
            Button found = c instanceof Container ? button((Container) c, label) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** The last line of the console's status line, once it contains the text. */
    static String awaitStatus(AppletPanel panel, String text) throws InterruptedException {
        for (int i = 0; i < 200 && !panel.console.outputPanel.label.getText().contains(text); i++) {
            Thread.sleep(100);
        }
        return panel.console.outputPanel.label.getText();
    }

    /** A line on the device's standard input: chat to the clients, or an "msp ..." command. */
    void type(String line) {
        stdin.println(line);
    }

    public void close() {
        for (AppletPanel panel : consoles) {
            panel.dispose();
        }
        process.destroy();
    }
}
