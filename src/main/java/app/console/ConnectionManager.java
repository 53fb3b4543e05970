/*
 * Opens the socket a console session runs over, trying SSL and plain routes, either direct or
 * tunneled through a proxy, as the flags in options allow. openConnection makes each attempt
 * through a second instance, so every helper's lastError and status collect there, and the first
 * non-null socket wins. The SSL helpers choose a provider name from the Config capability checks
 * and pass the handshake to an SslConnector subclass. The plain routes use java.net.Socket or
 * ProxySocket. Progress and failures go to the log stream, each line tagged with prefix.
 */
package app.console;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;

public class ConnectionManager
{

    /**
     * Records the kind of the last route tried: the SSL and tunnel helpers set it true when they
     * attempt, and connect sets it false on success.
     */
    boolean secure;
    /**
     * Translated label of the route in use; openConnection copies it from its helper instance only
     * after a socket was obtained.
     */
    String status;
    /**
     * Message of the most recent failure, read by openConnection for its exception; connect sets
     * it only on failure, while the SSL helpers overwrite it with the provider's status whatever
     * the outcome.
     */
    protected String lastError;
    private String prefix;
    PrintStream log;
    /**
     * Supplies every routing flag, host and port to openConnection, and the password to
     * writeMd5Digest.
     */
    public ConnectionSettings options;

    public ConnectionManager(ConnectionSettings settings, PrintStream log, String prefix)
    {
        secure = false;
        status = "";
        lastError = "";
        options = settings;
        this.log = log;
        this.prefix = prefix;
    }

  /**
   * Tries up to five routes in a fixed order and keeps the first socket that is not null: SSL
   * through the proxy, SSL direct, plain through the proxy, plain direct, then plain on altPort.
   * forceSsl rules out every plain route. strictSsl rules out SSL unless forceSsl is set, and
   * always rules out the altPort retry.
   */
  public Socket openConnection() throws IOException {
    Socket s = null;
    // A separate ConnectionManager does the connecting, so its lastError feeds the exception below
    // and its status is copied to this object on success.
    ConnectionManager connector = new ConnectionManager(options, log, prefix);

    System.out.println("sslRequired = "+ options.forceSsl +
        " noTrialAndError = "+ options.strictSsl +
        " useProxy = "+  options.useProxy);

    // Example: forceSsl=false and strictSsl=true fail this test and the next, so only the two
    // plain routes on primaryPort run and the altPort retry is skipped too.
    if (s == null && (options.forceSsl || !options.strictSsl) &&
        options.useProxy) {
      System.out.println("kk. connectProxySSL: "+ options.proxyHost +
          " "+ options.proxyPort +
          " "+ options.host +
          " "+ options.sslPort);
      s = connector.connectProxySsl(options.proxyHost, options.proxyPort,
          options.host, options.sslPort);
    }
    if (s == null && (options.forceSsl || !options.strictSsl)) { // No Proxy
      System.out.println("kk. connectSSL: "+ options.host +" "+ options.sslPort);
      s = connector.connectSsl(options.host, options.sslPort);
    }
    // Example: forceSsl=true, useProxy=true skips this and every later route, so only the two SSL
    // attempts are made before the exception.
    if (s == null && !options.forceSsl && options.useProxy) {
      System.out.println("kk. connectProxy: "+ options.proxyHost +
          " "+ options.proxyPort +
          " "+ options.host +
          " "+ options.primaryPort);
      s = connector.connectThroughProxy(options.proxyHost, options.proxyPort,
          options.host, options.primaryPort);
    }
    if (s == null && !options.forceSsl) {
      System.out.println("kk. connect: "+ options.host +" "+ options.primaryPort);
      s = connector.connect(options.host, options.primaryPort);
    }
    // The altPort retry needs both flags off; with forceSsl=false, strictSsl=false and no proxy
    // the order is SSL direct, primaryPort, then altPort.
    if (s == null && !options.forceSsl && !options.strictSsl) {
      System.out.println("kk. connect (2nd): "+ options.host +" "+ options.altPort);
      s = connector.connect(options.host, options.altPort);
    }
    // Reached only when every allowed route returned null; the message carries the last route's
    // error.
    if (s == null)
      throw new IOException(connector.lastError + " (" +
          Messages.translate("no connect options left") +
          ")");
    // Only status is copied back; this.secure and this.lastError keep their own values.
    this.status = connector.status;
    return s;
  }


    /**
     * Returns null instead of throwing on any exception, so openConnection can move on to the next
     * route; the exception message goes to lastError.
     */
    public Socket connect(String host, int port)
    {
        // Produces text such as "example.host:5900", used only in the log lines.
        String targetDesc = "" + host + ':' + port;
        log.println(prefix + ": " + MessageFormat.format(Messages.translate("trying connection to {0}"), targetDesc));
        Socket socket = null;
        try
        {
            socket = new Socket(host, port);
            log.println(prefix + ": " + MessageFormat.format(Messages.translate("connected successfully to {0}"), targetDesc));
            secure = false;
            status = Messages.translate("Norm");
        }
        catch(Exception e)
        {
            log.println(prefix + ": " + Messages.translate("connect:") + " " + e);
            log.println(prefix + ": " + MessageFormat.format(Messages.translate("connection FAILED to {0}"), targetDesc));
            lastError = e.getMessage();
        }
        return socket;
    }

    /**
     * Builds a ProxySocket that asks the proxy for a path to the target; any exception is logged
     * and null returned, with lastError left unchanged.
     */
    public Socket connectThroughProxy(String proxyHost, int proxyPort, String targetHost, int targetPort)
    {
        String targetDesc = "" + targetHost + ':' + targetPort;
        String proxyDesc = "" + proxyHost + ':' + proxyPort;
        log.println(prefix + ": " + MessageFormat.format(Messages.translate("trying to TUNNEL over proxy {0} to {1}"), proxyDesc, targetDesc));
        ProxySocket proxySocket = null;
        try
        {
            proxySocket = new ProxySocket(proxyHost, proxyPort, targetHost, targetPort);
            log.println(prefix + ": " + MessageFormat.format(Messages.translate("tunneled successfully to {0}"), targetDesc));
            secure = true;
            status = Messages.translate("tunneld SSL");
        }
        catch(Exception tunnelException)
        {
            log.println(prefix + ": " + Messages.translate("TUNNEL connect:") + " " + tunnelException);
            log.println(prefix + ": " + MessageFormat.format(Messages.translate("TUNNEL connection FAILED to {0}"), targetDesc));
        }
        return proxySocket;
    }

    /**
     * Tries provider names in a fixed order, JSSE15, JSSE14, JSSE10, then NS, and takes the first
     * one Config supports. If none is supported, or SslConnector.create cannot build that class,
     * lastError explains and null is returned.
     */
    public Socket connectSsl(String host, int port)
    {
        SslConnector connector = null;
        String name = null;
        Config config = Config.getInstance();
        if(config.supportsJsse15())
            name = "JSSE15";
        else
        if(config.supportsJsse14())
            name = "JSSE14";
        else
        if(config.supportsJsse10())
            name = "JSSE10";
        else
        if(config.supportsNetscapeSsl())
            name = "NS";
        if(name != null)
            connector = SslConnector.create(name, log, prefix);
        if(null == connector)
        {
            lastError = Messages.translate("no SSL implementation available");
            log.println(prefix + ": " + Messages.translate("SSL: WARNING:") + " " + lastError);
            return null;
        } else
        {
            // These are set before the handshake, so they stay set even when connector.connect
            // returns null.
            secure = true;
            status = Messages.translate("SSL");
            Socket socket = connector.connect(host, port);
            lastError = connector.status;
            return socket;
        }
    }

    /**
     * Two stages: a plain tunnel through the proxy first, then the chosen SSL provider runs its
     * handshake over that tunnel with connectTunnel. If the tunnel fails, null comes back before
     * any provider is looked up.
     */
    public Socket connectProxySsl(String proxyHost, int proxyPort, String targetHost, int targetPort)
    {
        System.out.println("connectProxySSL - Connect proxy: " + proxyHost + " " + proxyPort);
        String targetDesc = "" + targetHost + ':' + targetPort;
        String proxyDesc = "" + proxyHost + ':' + proxyPort;
        log.println(prefix + ": " + MessageFormat.format(Messages.translate("trying to TUNNEL over proxy {0} to {1}"), proxyDesc, targetDesc));
        ProxySocket proxySocket = null;
        try
        {
            proxySocket = new ProxySocket(proxyHost, proxyPort, targetHost, targetPort);
            log.println(prefix + ": " + MessageFormat.format(Messages.translate("tunneled successfully to {0}"), targetDesc));
            secure = true;
            status = Messages.translate("tunneld SSL");
        }
        catch(Exception tunnelException)
        {
            log.println(prefix + ": " + Messages.translate("TUNNEL connect:") + " " + tunnelException);
            log.println(prefix + ": " + MessageFormat.format(Messages.translate("TUNNEL connection FAILED to {0}"), targetDesc));
        }
        // A failed tunnel returns null here, so lastError keeps whatever an earlier call left.
        if(proxySocket == null)
            return proxySocket;
        SslConnector connector = null;
        String name = null;
        Config config = Config.getInstance();
        if(config.supportsJsse15())
            name = "JSSE15";
        else
        if(config.supportsJsse14())
            name = "JSSE14";
        else
        if(config.supportsJsse10())
            name = "JSSE10";
        else
        if(config.supportsNetscapeSsl())
            name = "NS";
        if(name != null)
            connector = SslConnector.create(name, log, prefix);
        if(null == connector)
        {
            lastError = Messages.translate("no SSL implementation available");
            log.println(prefix + ": " + Messages.translate("SSL: WARNING:") + " " + lastError);
            return null;
        } else
        {
            secure = true;
            status = Messages.translate("SSL");
            Socket socket = connector.connectTunnel(proxySocket, targetHost, targetPort);
            lastError = connector.status;
            return socket;
        }
    }

    /**
     * Gives two uppercase hex digits per byte; for example {0x0A, (byte)0xFF} yields "0AFF", and
     * an empty array yields "".
     */
    protected String toHex(byte ba[])
    {
        String hex = "";
        for(int i = 0; i < ba.length; i++)
        {
            // The mask turns a negative byte such as -1 into 255, so toHexString never sees a
            // sign-extended int.
            int value = ba[i] & 0xff;
            // Values 0 to 15 give one hex digit, so a leading zero keeps every byte at exactly two
            // characters.
            if(value <= 15)
                hex = hex + "0";
            hex = hex + Integer.toHexString(value).toUpperCase();
        }

        return hex;
    }

    /**
     * Hashes data followed by the password with MD5 and writes the 16-byte digest as 32 ASCII hex
     * characters into out, starting at start. out must have 32 bytes free from start, or arraycopy
     * throws IndexOutOfBoundsException.
     */
    protected void writeMd5Digest(byte data[], byte out[], int start)
        throws IOException
    {
        MessageDigest digest;
        try
        {
            digest = MessageDigest.getInstance("MD5");
        }
        catch(NoSuchAlgorithmException ex)
        {
            // A missing MD5 provider is reported as the method's declared IOException.
            throw new IOException("Could not find MD5 algorithm.");
        }
        digest.update(data);
        // ISO-8859-1 encodes one byte per char, so password.length() equals the encoded byte
        // count.
        digest.update(options.password.getBytes("ISO-8859-1"), 0, options.password.length());
        byte digestBytes[] = digest.digest();
        String hexString = toHex(digestBytes);
        System.arraycopy(hexString.getBytes("ISO-8859-1"), 0, out, start, hexString.length());
    }

}
