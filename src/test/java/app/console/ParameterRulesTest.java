/*
 * Checks how command-line arguments become parameters and then connection settings: name matching
 * and the missing-parameter error in readParameter, and, through the private readConnectionParams,
 * host and port splitting, the proxy switch and which authentication parameters are accepted.
 */
package app.console;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import org.junit.Test;

/** The parameter rules the start rests on. */
public class ParameterRulesTest {

    /**
     * Calls the private readConnectionParams by reflection and rethrows the target's own
     * exception, so tests can check its message.
     */
    static ConnectionSettings read(String... args) throws Exception {
        AppletPanel panel = new AppletPanel(new RemoteConsoleApplication(args), null);
        Method m = AppletPanel.class.getDeclaredMethod("readConnectionParams");
        m.setAccessible(true);
        try {
            return (ConnectionSettings) m.invoke(panel);
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    @Test
    public void commandLineMatching() throws Exception {
        RemoteConsoleApplication app = new RemoteConsoleApplication(
            new String[] {"/HOST_PROTOCOL", "http", "-port", "5900", "-last"});
        // "-port" answers a request for "PORT", so the dash form ignores case.
        assertEquals("5900", app.readParameter("PORT", false));
        // "/NAME" matches by prefix, "-NAME" only exactly.
        assertEquals("http", app.readParameter("HOST", false));
        assertNull(app.readParameter("POR", false));
        // "-last" is the final argument with no value after it, so it reads as absent.
        assertNull(app.readParameter("last", false));
        try {
            app.readParameter("SSLPORT", true);
            fail();
        } catch (Exception e) {
            assertEquals("Required parameter \"SSLPORT\" not found", e.getMessage());
        }
    }

    @Test
    public void hostAndPorts() throws Exception {
        // The ":80" is cut from the host and does not become a port; the ports come from -PORT and
        // -SSLPORT.
        ConnectionSettings s = read("-HOST", "kvm:80", "-PORT", "5900", "-SSLPORT", "5901", "-SESSION_ID", "x");
        assertEquals("kvm", s.host);
        assertEquals(5900, s.primaryPort);
        assertEquals(5901, s.sslPort);
        // An IPv6 literal keeps its brackets; only the port after the closing bracket is removed.
        assertEquals("[::1]", read("-HOST", "[::1]:443", "-SESSION_ID", "x").host);
        assertEquals("[::1]", read("-HOST", "[::1]", "-SESSION_ID", "x").host);
    }

    @Test
    public void proxyNeedsHostOrPort() throws Exception {
        // PROXY_ENABLED alone, with neither a proxy host nor a proxy port, leaves the proxy off.
        assertFalse(read("-HOST", "h", "-PROXY_ENABLED", "yes", "-SESSION_ID", "x").useProxy);
        ConnectionSettings s = read("-HOST", "h", "-PROXY_ENABLED", "yes", "-PROXY_HOST", "p",
            "-PROXY_PORT", "8888", "-SESSION_ID", "x");
        assertTrue(s.useProxy);
        assertEquals("p", s.proxyHost);
        assertEquals(8888, s.proxyPort);
    }

    @Test
    public void authenticationParameters() throws Exception {
        try {
            read("-HOST", "h", "-username", "admin");
            fail();
        } catch (Exception e) {
            assertEquals("No authentication parameters found", e.getMessage());
        }
        ConnectionSettings s = read("-HOST", "h", "-connection", "c", "-connection.TCPPort", "5900",
            "-connection.IPAddress", "2130706433", "-connection.SessionID", "S", "-connection.SessionKey", "K");
        assertEquals("127.0.0.1", s.host);
        assertEquals("\"S\":\"K\"", s.connectionSession);
        assertEquals(443, s.primaryPort);
    }
}
