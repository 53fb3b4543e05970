/*
 * Base for pluggable SSL providers. create loads the class named app.console.<name>_SSLConnector
 * by reflection, for example JSSE14_SSLConnector for "JSSE14", and sets its log and prefix.
 */
package app.console;

import java.io.PrintStream;
import java.net.Socket;

abstract class SslConnector
{

    public static SslConnector create(String name, PrintStream log, String prefix)
    {
        SslConnector conn = null;
        try
        {
            conn = (SslConnector)Class.forName("app.console." + name + "_SSLConnector").newInstance();
            conn.log = log;
            conn.prefix = prefix;
        }
        catch(Throwable e)
        {
            log.println(prefix + ": " + "getSSLConnector: " + e);
        }
        return conn;
    }

    public abstract Socket connect(String host, int port);

    public abstract Socket connectTunnel(Socket tunnel, String host, int port);

    protected PrintStream log;
    public String status;
    public String prefix;
}
