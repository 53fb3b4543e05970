package app.console;

import java.util.Date;

/**
 * The connection and session parameters of one console, filled by AppletPanel from the
 * applet or command-line parameters.
 */
public class ConnectionSettings {

    public String host;
    public String realHost;
    public int primaryPort;
    public int sslPort;
    /** Last plain port tried when SSL=try; nothing sets it. */
    public int altPort;

    /** SSL=force: SSL routes only. */
    public boolean forceSsl;
    /** Cleared by SSL=try, which allows the SSL attempts before the plain ones. */
    public boolean strictSsl = true;

    public boolean useProxy;
    public String proxyHost;
    public int proxyPort;

    public String norbox;
    public String norboxIpv4Target;
    public String norboxIpv6Target;

    public RFBEncoding encoding;

    public boolean driveRedirection;
    public int redirectionDriveCount = 1;

    public boolean forensicConsole;
    public boolean forensicNoKbd;
    public boolean forensicFilterKbd;
    public boolean monitorMode;
    public int channelId;

    public int replaySession;
    public Date replayStart;
    public Date replayEnd;
    public int replayCim;

    /** "MM.mm"; skips the version negotiation when set. */
    public String protocolVersion;

    public String sessionId;
    public String username;
    public String password;
    public String connectionSession;
    public String connectionId;

    public int inputErrorCode;

    public boolean isTileCacheEnabled() {
        return false;
    }

    public String toString() {
        return "host=" + host + " port=" + primaryPort + " sslPort=" + sslPort
            + " forceSsl=" + forceSsl + " strictSsl=" + strictSsl
            + (useProxy ? " proxy=" + proxyHost + ":" + proxyPort : "")
            + " protocolVersion=" + protocolVersion + " user=" + username;
    }
}
