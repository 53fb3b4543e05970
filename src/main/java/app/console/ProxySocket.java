package app.console;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.text.MessageFormat;

/**
 * A socket tunnelled through an HTTP proxy using a CONNECT request.
 */

public class ProxySocket
  extends Socket
{
  /**
   * Connects to the proxy and asks it to open a tunnel to the given host and port.
   */

  public ProxySocket(String proxyHost, int proxyPort,
                               String host, int port) throws IOException
    {
            // The superclass constructor connects to the proxy before the CONNECT handshake
            // starts.
            super(proxyHost, proxyPort);
            sendConnectRequest(host, port);
    }

  /**
   * Sends an HTTP CONNECT request for the given host and port
   * and checks that the proxy answers with "HTTP/1.0 200" or "HTTP/1.1 200".
   *
   * @param host String host name
   * @param dwPort int port
   * @throws IOException
   */
  private void sendConnectRequest(String host, int dwPort) throws IOException
    {
            OutputStream os = getOutputStream();
            String connectString = "CONNECT " + host + ":" + dwPort
            + " HTTP/1.0\n" + "User-Agent: e-RIC Remote Console Applet"
            + "\r\n\r\n";
            byte[] connect;
            try {
                    // If the JVM lacks this charset, the platform default is used.
                    connect = connectString.getBytes("ASCII7");
            } catch ( UnsupportedEncodingException uee) {
                    connect = connectString.getBytes();
            }
            os.write(connect);
            os.flush();

            // only the first line of the reply is kept
            byte[] buf = new byte[200];
            int k = 0;
            int newlines = 0;
            boolean skipNewline = false;
            InputStream in = this.getInputStream();
            // Stops at two '\n' in a row, with '\r' ignored, which marks the blank line ending the
            // proxy headers. After the first '\n' nothing more is stored, so buf holds only the
            // status line, cut at 200 bytes.
            while (newlines < 2)
            {
                    int i = in.read();
                    // A proxy that closes before the blank line fails here rather than returning a
                    // partial reply.
                    if (i < 0)
                            throw new IOException(Messages.translate("Unexpected EOF from proxy"));
                    if (i == '\n')
                    {
                            skipNewline = true;
                            ++newlines;
                    }
                    else if (i != '\r')
                    {
                            newlines = 0;
                            if (!skipNewline && k < buf.length)
                            {
                                    buf[k++] = (byte) i;
                            }
                    }
            }


            String reply;
            try {
                    reply = new String(buf, 0, k, "ASCII7");
            } catch ( UnsupportedEncodingException uee) {
                    reply = new String(buf, 0, k);
            }

            // Only an HTTP/1.0 or HTTP/1.1 200 status line is accepted; any other reply is rejected
            // with the reply text in the message.
            if (!reply.startsWith("HTTP/1.0 200") && !reply.startsWith("HTTP/1.1 200"))
            {
                    throw new IOException(
                            MessageFormat.format(
                            Messages.translate(
                            "Unable to tunnel through {0}:{1}." +
                            " Proxy returns \"{2}\""),
                    new Object[] {
                    host,
                    new Integer(dwPort),
                    reply
            }
            )
            );
            }
    }
}
