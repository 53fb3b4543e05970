/*
 * Opens an SSL socket, either straight to host:port or layered over an already open tunnel socket,
 * using the factory a subclass supplies from getSslSocketFactory. Both paths run the handshake at
 * once and log each step with protocolName as the {0} label. On any exception they log the
 * failure, store its message in status and return null, so callers must check for null.
 */
package app.console;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

abstract class SslSocketConnector extends SslConnector {
	/**
	 * Label substituted for {0} in every log message; it plays no part in the connection itself.
	 */
	protected String protocolName;

	/**
	 * Called once per connection attempt; a GeneralSecurityException from it is caught in the
	 * connect methods like any other failure and gives null.
	 */
	public abstract SSLSocketFactory getSslSocketFactory()
			throws GeneralSecurityException;

	public Socket connect(String host, int port) {
		Socket result = null;
		// Host server and port 443 give "server:443", used only in log text.
		String where = "" + host + ':' + port;
		log.println(prefix
				+ ": "
				+ MessageFormat.format(
						Messages.translate("trying {0}-SSL connection to {1}"),
						new String[] { protocolName, where }));
		try {
			// createSocket(host, port) opens the TCP connection; the cast relies on the factory
			// returning an SSLSocket.
			SSLSocket socket = (SSLSocket) getSslSocketFactory().createSocket(
					host, port);
			// Set before the handshake, but the catch below sets it back to null, so a socket
			// whose handshake fails is not returned.
			result = socket;
			log.println(prefix
					+ ": "
					+ MessageFormat.format(
							Messages.translate("{0}-SSL connected successfully to {1}"),
							new String[] { protocolName, where }));
			log.println(prefix + ": "
					+ MessageFormat.format(Messages.translate("{0}-SSL running handshake..."), new String[] { protocolName }));
			// Forces the handshake here, not on first read or write, so certificate and protocol
			// errors are caught and logged in this method.
			socket.startHandshake();
			log.println(prefix
					+ ": "
					+ MessageFormat
							.format(Messages
									.translate("{0}-SSL handshake successful :-)"),
									new String[] { protocolName }));
			log.println(prefix + ": "
					+ MessageFormat.format(Messages.translate("{0}-SSL {1}"), new Object[] {
							protocolName, socket.getSession() }));
		} catch (Exception ex) {
			log.println(prefix
					+ ": "
					+ MessageFormat.format(Messages.translate("{0}-SSL connect:"),
							new Object[] { protocolName }) + ex);
			log
					.println(prefix
							+ ": "
							+ MessageFormat.format(
									Messages
											.translate("{0}-SSL connection FAILED to {1}"),
									new String[] { protocolName, where }));
			// May be null if the exception carries no message.
			status = ex.getMessage();
			result = null;
		}
		return result;
	}

	public Socket connectTunnel(Socket tunnel, String host, int port) {
		System.out.println("connectProxy - Connect SSL with " + host + " "
				+ port + " over proxy.");
		Socket result = null;
		String where = "" + host + ':' + port;
		log.println(prefix
				+ ": "
				+ MessageFormat.format(
						Messages.translate("trying {0}-SSL connection to {1}"),
						new String[] { protocolName, where }));
		try {
			// The host and port name the remote peer for the SSL session over the tunnel, not a
			// new connection; true makes closing the SSL socket also close the tunnel.
			SSLSocket socket = (SSLSocket) getSslSocketFactory()
					.createSocket(tunnel, host, port, true);
			result = socket;
			log.println(prefix
					+ ": "
					+ MessageFormat.format(
							Messages.translate("{0}-SSL connected successfully to {1}"),
							new String[] { protocolName, where }));
			log.println(prefix + ": "
					+ MessageFormat.format(Messages.translate("{0}-SSL running handshake..."), new String[] { protocolName }));
			socket.startHandshake();
			log.println(prefix
					+ ": "
					+ MessageFormat
							.format(Messages
									.translate("{0}-SSL handshake successful :-)"),
									new String[] { protocolName }));
			log.println(prefix + ": "
					+ MessageFormat.format(Messages.translate("{0}-SSL {1}"), new Object[] {
							protocolName, socket.getSession() }));
		} catch (Exception ex) {
			log.println(prefix
					+ ": "
					+ MessageFormat.format(Messages.translate("{0}-SSL connect:"),
							new Object[] { protocolName }) + ex);
			log
					.println(prefix
							+ ": "
							+ MessageFormat.format(
									Messages
											.translate("{0}-SSL connection FAILED to {1}"),
									new String[] { protocolName, where }));
			status = ex.getMessage();
			result = null;
		}
		return result;
	}

}
