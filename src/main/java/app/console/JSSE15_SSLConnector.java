package app.console;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSL through the JSSE of Java 5 and later. The device's certificate is checked against the
 * JVM's trust store (javax.net.ssl.trustStore).
 */
class JSSE15_SSLConnector extends SslSocketConnector {

	public JSSE15_SSLConnector() {
		protocolName = "JSSE15";
	}

	public SSLSocketFactory getSslSocketFactory() throws GeneralSecurityException {
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, null, null);
		return context.getSocketFactory();
	}
}
