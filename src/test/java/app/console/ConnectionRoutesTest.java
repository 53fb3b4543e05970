/*
 * Checks each connection route the console can take: forced TLS, TLS falling back to plain, TLS
 * with a connection-parameter login, and plain or TLS through an HTTP proxy. Each test starts its
 * own StandInDevice, adding a TLS port and keystore when needed, opens a console with the route's
 * parameters, and waits for the device's log lines naming the transport and the accepted login.
 * The keystore file the devices write is also the JVM's trust store. The proxy tests read
 * tinyproxy's log for the CONNECT requests or answer the CONNECT themselves, and the last test
 * checks the error raised when no route is left.
 */
package app.console;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/** The connection routes of ConnectionManager.openConnection against the stand-in device. */
public class ConnectionRoutesTest {

    static File dir;

    /**
     * The trust store is the same file that tlsDevice passes as --keystore, so the client accepts
     * the device's certificate; it is set before any test opens a TLS connection.
     */
    @BeforeClass
    public static void trustStandIn() throws IOException {
        dir = Files.createTempDirectory("routes").toFile();
        System.setProperty("javax.net.ssl.trustStore", dir + "/standin.jks");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    /**
     * The caller's options are appended after the TLS port and keystore.
     */
    static StandInDevice tlsDevice(int sslPort, String... options) throws Exception {
        List<String> all = new ArrayList<>(Arrays.asList("--ssl-port", "" + sslPort, "--keystore", dir + "/standin.jks"));
        all.addAll(Arrays.asList(options));
        return new StandInDevice(all.toArray(new String[0]));
    }

    /** tinyproxy on a free loopback port, as the README runs it. */
    static Process proxy(int port) throws Exception {
        File conf = new File(dir, "tinyproxy.conf");
        // The configuration only listens on and allows loopback clients.
        Files.write(conf.toPath(), ("Port " + port + "\nListen 127.0.0.1\nAllow 127.0.0.1\n").getBytes());
        // -d keeps tinyproxy in the foreground, so destroying this Process stops the proxy; its
        // output goes to the log the proxy test reads.
        Process p = new ProcessBuilder("tinyproxy", "-d", "-c", conf.getPath())
            .redirectOutput(new File(dir, "tinyproxy.log")).redirectErrorStream(true).start();
        // Gives tinyproxy time to start listening before the console connects through it.
        Thread.sleep(500);
        return p;
    }

    /**
     * Polls up to about 10 seconds and returns the last text even if the prefix never appeared, so
     * a failing assertEquals shows what the status was.
     */
    static String awaitStatusText(AppletPanel panel, String prefix) throws InterruptedException {
        for (int i = 0; i < 100 && !panel.console.session.toString().startsWith(prefix); i++) {
            Thread.sleep(100);
        }
        return panel.console.session.toString();
    }

    @Test
    public void sslForceConnectsOverTls() throws Exception {
        int sslPort = StandInDevice.freePort();
        try (StandInDevice device = tlsDevice(sslPort)) {
            // Forcing SSL on the device's TLS port makes the device log the connection as (ssl)
            // and the status text read "SSL".
            AppletPanel panel = device.console("-SSL", "force", "-SSLPORT", "" + sslPort, "-SESSION_ID", "SID123");
            device.await("from 127\\.0\\.0\\.1:\\d+ \\(ssl\\)");
            device.await("login method 1: .* accepted");
            assertEquals("SSL", awaitStatusText(panel, "SSL"));
        }
    }

    /** AppletPanel sends a connection-parameter login to port 443, which the TLS route does not use. */
    @Test
    public void connectionParameterLoginOverTls() throws Exception {
        int sslPort = StandInDevice.freePort();
        // The device is started with the session ID and key that the connection parameters send,
        // so the method 3 login can be accepted.
        try (StandInDevice device = tlsDevice(sslPort, "--session", "ID", "--session-key", "KEY")) {
            device.console("-connection", "c", "-connection.TCPPort", "443", "-connection.IPAddress", "2130706433",
                "-connection.SessionID", "ID", "-connection.SessionKey", "KEY", "-connection.ID", "C1",
                "-SSL", "force", "-SSLPORT", "" + sslPort);
            device.await("login method 3: .*\"ID\":\"KEY\", connection id 'C1'.* accepted");
        }
    }

    @Test
    public void sslTryFallsBackToPlain() throws Exception {
        try (StandInDevice device = new StandInDevice()) {
            // Nothing listens on the free SSLPORT, so the TLS attempt fails and the plain route is
            // taken, logged as (plain) with status "Norm".
            AppletPanel panel = device.console("-SSL", "try", "-SSLPORT", "" + StandInDevice.freePort(), "-SESSION_ID", "SID123");
            device.await("from 127\\.0\\.0\\.1:\\d+ \\(plain\\)");
            device.await("login method 1: .* accepted");
            assertEquals("Norm", awaitStatusText(panel, "Norm"));
        }
    }

    @Test
    public void plainAndSslThroughProxy() throws Exception {
        int sslPort = StandInDevice.freePort();
        int proxyPort = StandInDevice.freePort();
        Process proxy = proxy(proxyPort);
        int plainPort;
        try (StandInDevice device = tlsDevice(sslPort)) {
            // The plain port is kept because the log assertions after the try run when the device
            // is already closed.
            plainPort = device.port;
            String[] viaProxy = {"-PROXY_ENABLED", "yes", "-PROXY_HOST", "127.0.0.1", "-PROXY_PORT", "" + proxyPort,
                "-SESSION_ID", "SID123", "-SSLPORT", "" + sslPort};
            device.console(viaProxy);
            device.await("login method 1: .* accepted");
            // The copy has two spare slots at the end for "-SSL force", so the second console goes
            // through the same proxy over TLS.
            String[] sslViaProxy = Arrays.copyOf(viaProxy, viaProxy.length + 2);
            sslViaProxy[viaProxy.length] = "-SSL";
            sslViaProxy[viaProxy.length + 1] = "force";
            device.console(sslViaProxy);
            device.await("\\(ssl\\)");
            device.await("login method 1: .* accepted");
        } finally {
            proxy.destroy();
        }
        String log = new String(Files.readAllBytes(new File(dir, "tinyproxy.log").toPath()));
        // tinyproxy logs one CONNECT for the plain port and one for the TLS port, both in HTTP/1.0
        // form.
        assertTrue(log.contains("CONNECT 127.0.0.1:" + plainPort + " HTTP/1.0"));
        assertTrue(log.contains("CONNECT 127.0.0.1:" + sslPort + " HTTP/1.0"));
    }

    /** A proxy that answers the CONNECT with an HTTP/1.1 status line, as most proxies do. */
    @Test
    public void proxyAnsweringHttp11() throws Exception {
        // A one-shot proxy on loopback: it reads request lines up to the blank line, then answers
        // with an HTTP/1.1 status line and closes.
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = proxy.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) { }
                    s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                } catch (IOException e) {
                }
            }).start();
            // The test passes if ProxySocket accepts the HTTP/1.1 answer without throwing; port
            // 5900 is only named in the request.
            new ProxySocket("127.0.0.1", proxy.getLocalPort(), "127.0.0.1", 5900).close();
        }
    }

    @Test
    public void noRouteLeft() throws Exception {
        ConnectionSettings settings = new ConnectionSettings();
        settings.host = "127.0.0.1";
        settings.sslPort = StandInDevice.freePort();
        // SSL is forced onto a port where nothing listens and there is no plain fallback, so every
        // route fails.
        settings.forceSsl = true;
        try {
            // The protocol's log output goes to a byte buffer that is never read.
            new ReadOnlyRfbProtocol(settings, new PrintStream(new java.io.ByteArrayOutputStream())).openConnection();
            fail();
        } catch (IOException e) {
            assertEquals("Connection refused (no connect options left)", e.getMessage());
        }
    }
}
