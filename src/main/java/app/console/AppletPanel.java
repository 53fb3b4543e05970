/*
 * Reads the host page's parameters, builds a console panel from them and places it either inside
 * this panel or in a separate frame. startAppletWithContext drives the flow. First
 * readConnectionParams, with readEncodingParams, gathers network, proxy, replay and authentication
 * settings into a ConnectionSettings. Then the method parses the hotkey, monitor, exclusive, mouse
 * and VS options, resolves the locale, and passes everything to the console's initialize. The
 * console, and in standalone mode the frame, stay in fields that dispose, postMessage, isConnected
 * and getTextBaseline read later, so those calls depend on a start having run.
 */
package app.console;

import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.IllegalComponentStateException;
import java.awt.Panel;
import java.net.URL;
import java.util.Date;
import java.util.Locale;

import nn.pp.rckbd.KbdFactory;

class AppletPanel extends Panel
{
    private final boolean legacyMode = false;
    /**
     * Source of every named parameter; callers below treat a null result as unset and fall back to
     * a default.
     */
    AppletHost parameters;
    ModeListener eventSink;
    /**
     * Assigned by startAppletWithContext and cleared by dispose; isConnected and getTextBaseline
     * check it for null.
     */
    ServerConsolePanelBase console = null;
    /**
     * Assigned only in the standalone branch, so a non-null frame also tells dispose and
     * postMessage which mode is active.
     */
    ConsoleFrame frame = null;
    boolean standalone;

    AppletPanel(AppletHost host, ModeListener listener)
    {
        parameters = host;
        eventSink = listener;
    }

    /**
     * In standalone mode closing goes through the frame; embedded, the console is disconnected
     * directly. Either way the console reference is dropped and the shared TaskScheduler is shut
     * down, so this relies on a start having created the console.
     */
    public void dispose()
    {
        if (frame != null)
        {
            frame.closeConsole();
        }
        else
        {
            console.disconnect();
        }
        console = null;
        TaskScheduler.shutdown();
    }

    /**
     * Only a standalone frame records the close URL and target; in embedded mode the call does
     * nothing.
     */
    public void postMessage(String url, String target)
    {
        if (frame != null)
        {
            frame.setCloseUrl(url, target);
        }
    }

    /**
     * Reports the console's supportsFullScreen result, or false before start and after dispose.
     */
    public boolean isConnected()
    {
        if (console != null)
        {
            return console.supportsFullScreen();
        }
        else
        {
            return false;
        }
    }

    /**
     * Baseline of the status text for the given height. Returns 0 while no console exists.
     */
    public int getTextBaseline(int height)
    {
        if (console != null)
        {
            return console.adjustKeyCode(height);
        }
        else
        {
            return 0;
        }
    }

    /**
     * Starts with no code base and no applet context; the code base may still be built from
     * host_protocol and host.
     */
    public void startApplet(boolean standaloneMode)
        throws Exception
    {
        startAppletWithContext(standaloneMode, null, null);
    }

    public void startAppletWithContext(boolean standaloneMode, URL url, AppletContext context)
        throws Exception
    {
        standalone = standaloneMode;
        // The code base is published to KbdFactory before any parameter is read, and replaced
        // below if it must be built from the host parameters.
        KbdFactory.applet_codebase = url;
        Config config = Config.getInstance();
        setLayout(new BorderLayout());
        // Connection settings are read before the console exists, so a missing authentication set
        // is reported first.
        ConnectionSettings conparam = readConnectionParams();
        String boardName = parameters.readParameter("BOARD_NAME", false);
        if (boardName == null)
        {
            boardName = new String("");
        }
        String hostProtocol = parameters.readParameter("host_protocol", false);
        String hostName = parameters.readParameter("host", false);
        if (url == null && hostName != null && hostProtocol != null)
        {
            url = new URL(hostProtocol + "://" + hostName);
            KbdFactory.applet_codebase = url;
        }
        String sunKey = parameters.readParameter("SUN_KEY", false);
        // The SUN_KEY flag is passed to each array read. The last entry of the key and code arrays
        // is then overwritten with the Stop+A combination, and the names array changes only when
        // its length matches the key array's.
        String hotkeys[] = parameters.readArrayParameter("hotkey_", sunKey != null && sunKey.equalsIgnoreCase("yes"));
        String hotkeyCodes[] = parameters.readArrayParameter("hotkeycode_", sunKey != null && sunKey.equalsIgnoreCase("yes"));
        String hotkeyNames[] = parameters.readArrayParameter("hotkeyname_", sunKey != null && sunKey.equalsIgnoreCase("yes"));
        if (sunKey != null && sunKey.equalsIgnoreCase("yes"))
        {
            hotkeys[hotkeys.length - 1] = "Stop+A";
            if (hotkeyNames.length == hotkeys.length) hotkeyNames[hotkeys.length - 1] = "Stop+A";
            hotkeyCodes[hotkeys.length - 1] = "74 f0 1d";
        }
        System.out.println("k=" + hotkeys.length + " c=" + hotkeyCodes.length + " n=" +
            hotkeyNames.length + " " + parameters.readParameter("hotkeyname_0", false));
        int hotkeyPause;
        // A missing or non-numeric hotkeypause falls back to 100.
        try
        {
            hotkeyPause = Integer.parseInt(parameters.readParameter("hotkeypause", false));
        }
        catch (Exception ignored)
        {
            hotkeyPause = 100;
        }
        boolean monitorMode = false;
        boolean monitorModeChangeable = true;
        // yes turns monitor mode on and leaves it changeable; sticky turns it on and locks it;
        // absence or any other value leaves it off and changeable.
        String monitorParam = parameters.readParameter("MONITOR_MODE", false);
        if (monitorParam != null)
        {
            if (monitorParam.equals("yes"))
            {
                monitorMode = true;
            }
            else
            if (monitorParam.equals("sticky"))
            {
                monitorMode = true;
                monitorModeChangeable = false;
            }
        }
        boolean exclusiveOn = false;
        boolean exclusiveChangeable = false;
        // Values map to (on, changeable) as follows: on gives (true, true), off (false, true),
        // sticky (true, false) and no (false, false); absence or an unknown value keeps (false,
        // false).
        String exclusiveParam = parameters.readParameter("EXCLUSIVE_PERM", false);
        if (exclusiveParam != null)
        {
            if (exclusiveParam.equals("on"))
            {
                exclusiveChangeable = true;
                exclusiveOn = true;
            }
            else
            if (exclusiveParam.equals("off"))
            {
                exclusiveChangeable = true;
                exclusiveOn = false;
            }
            else
            if (exclusiveParam.equals("sticky"))
            {
                exclusiveChangeable = false;
                exclusiveOn = true;
            }
            else
            if (exclusiveParam.equals("no"))
            {
                exclusiveChangeable = false;
                exclusiveOn = false;
            }
        }
        String localCursor = parameters.readParameter("LOCAL_CURSOR", false);
        String mouseSyncKey = parameters.readParameter("MOUSESYNC_KEY", false);
        String mouseSyncKeyCode = parameters.readParameter("MOUSESYNC_KEYCODE", false);
        String fullScreenKey = parameters.readParameter("FULLSCREEN_KEY", false);
        String fullScreenKeyCode = parameters.readParameter("FULLSCREEN_KEYCODE", false);
        String wlanParam = parameters.readParameter("WLAN_ENABLED", false);
        boolean wlanEnabled = wlanParam != null && wlanParam.equals("yes");
        boolean exclusiveMouse = false;
        String exclusiveMouseParam = parameters.readParameter("EXCLUSIVE_MOUSE", false);
        if (exclusiveMouseParam != null && exclusiveMouseParam.equals("yes"))
        {
            exclusiveMouse = true;
        }
        String vsType = parameters.readParameter("VS_TYPE", false);
        // Only the exact value offset clears this flag; absence or any other value keeps it true.
        boolean vsNotOffset = true;
        if (vsType != null && vsType.equals("offset"))
        {
            vsNotOffset = false;
        }
        String vsPermStd = parameters.readParameter("VS_PERM_STD", false);
        String vsPermAdv = parameters.readParameter("VS_PERM_ADV", false);
        // VS_PERM_ADV takes precedence: both set to yes gives 2, only VS_PERM_STD gives 1, and
        // neither gives 0.
        int vsPermission = 0;
        if (vsPermAdv != null && vsPermAdv.equals("yes"))
        {
            vsPermission = 2;
        }
        else
        if (vsPermStd != null && vsPermStd.equals("yes"))
        {
            vsPermission = 1;
        }
        boolean useIip = false;
        String useIipParam = parameters.readParameter("USE_IIP", false);
        if (useIipParam != null && useIipParam.equals("yes"))
        {
            useIip = true;
        }
        Locale locale = null;
        int attempts = 0;
        // the locale may not be available yet, retry a few times
        do
        {
            // At most ten tries, with a 500 ms sleep after each IllegalComponentStateException, so
            // about five seconds pass before the Locale.US fallback.
            if (attempts >= 10)
            {
                break;
            }
            try
            {
                locale = getLocale();
                break;
            }
            catch (IllegalComponentStateException notReady)
            {
                try
                {
                    Thread.sleep(500L);
                }
                catch (Exception ignored) { }
            }
            attempts++;
        }
        while (true);
        if (locale == null)
        {
            locale = Locale.US;
        }
        // The console is created before either placement branch because both hand it on;
        // initialize gets every option gathered above plus the drive-redirection flag from the
        // connection settings.
        console = PanelFactory.createPanel();
        console.initialize(url, getClass().getClassLoader(), standaloneMode, eventSink, config, boardName, hotkeys, hotkeyCodes,
                           hotkeyNames, hotkeyPause, monitorMode, monitorModeChangeable, exclusiveOn, exclusiveChangeable, locale,
                           mouseSyncKey, mouseSyncKeyCode, fullScreenKey, fullScreenKeyCode, localCursor,
                           exclusiveMouse, vsPermission, vsNotOffset, useIip, wlanEnabled,
                           conparam.driveRedirection, parameters.readParameter("softkbd_mapping", false),
                           parameters.readParameter("localkbd_mapping", false),
                           parameters.readParameter("kbd_layout", false));
        if (standaloneMode)
        {
            String clusterPortId = parameters.readParameter("CLUSTER_PORT_ID", false);
            String channelId = parameters.readParameter("CHANNEL_ID", false);
            String channelLabel = "";
            if (clusterPortId == null)
            {
                clusterPortId = "";
            }
            if (channelId == null)
            {
                channelId = "";
            }
            // A cluster port id takes precedence over a channel id. The channel id is zero-based
            // on input and shown one higher, e.g. CHANNEL_ID 2 gives " (Channel 3)"; a non-numeric
            // channel id makes parseInt throw out of this method.
            if (!clusterPortId.equals(""))
            {
                channelLabel = " (" + Messages.translate("Port") + " " + clusterPortId + ")";
            }
            else
            if (!channelId.equals(""))
            {
                channelLabel = " (" + Messages.translate("Channel") + " " +
                    String.valueOf(Integer.parseInt(channelId) + 1) + ")";
            }
            // E.g. port 4 on host h gives " (Port 4) - h"; with neither id the title begins with "
            // - ".
            String frameTitle = channelLabel + " - " + conparam.host;
            frame = new ConsoleFrame(url, context, getClass().getClassLoader(), conparam,
                                     boardName, frameTitle, console, parameters);
            // The console learns its frame before addNotify creates the frame's peer. The status
            // label is relocated after that and before pack sizes the frame for show.
            console.setHostFrame(frame);
            frame.addNotify();
            console.relocateStatusLabel();
            frame.pack();
            frame.show();
        }
        else
        {
            // Embedded, the console fills the centre of this panel and is fitted to a copy of the
            // panel's current size.
            add(console, "Center");
            console.relocateStatusLabel();
            console.fitWindowToView(new Dimension(getSize()));
        }
        // Connection options are applied last, after the console is placed in either mode.
        console.setConnectionOptions(conparam);
    }

    /**
     * Builds the connection settings; unparsable numbers are silently left at their defaults, and
     * only the final authentication check reports an error.
     */
    private ConnectionSettings readConnectionParams()
        throws Exception
    {
        ConnectionSettings conparam = new ConnectionSettings();
        try
        {
            // A positive port from the host wins over PORT. SSLPORT shares this try, so when PORT
            // fails to parse, SSLPORT is not read either.
            if (parameters.getRemotePort() > 0)
            {
                conparam.primaryPort = parameters.getRemotePort();
            }
            else
            {
                conparam.primaryPort = Integer.parseInt(parameters.readParameter("PORT", false));
            }
            conparam.sslPort = Integer.parseInt(parameters.readParameter("SSLPORT", false));
            System.out.println("kk. primaryPort = " + conparam.primaryPort);
        }
        catch (Exception ignored) { }
        String hostParam = parameters.readParameter("HOST", false);
        // Bracketed IPv6 hosts lose only a trailing port: [fe80::1]:443 gives [fe80::1], while
        // [fe80::1] stays whole because its last colon comes before the bracket. Other hosts are
        // cut at the first colon, so h:8080 gives h, and a colon at index 0 is kept.
        if (hostParam != null && hostParam.indexOf('[') >= 0)
        {
            if (hostParam.lastIndexOf(':') > hostParam.lastIndexOf(']'))
            {
                conparam.host = hostParam.substring(0, hostParam.lastIndexOf(':'));
            }
            else
            {
                conparam.host = hostParam;
            }
        }
        else
        if (hostParam != null && hostParam.indexOf(':') > 0)
        {
            conparam.host = hostParam.substring(0, hostParam.indexOf(':'));
        }
        else
        {
            conparam.host = hostParam;
        }
        // Without HOST, the host comes from the AppletHost's getRemoteHost.
        if (conparam.host == null)
        {
            conparam.host = parameters.getRemoteHost();
        }
        conparam.norbox = parameters.readParameter("NORBOX", false);
        // NORBOX is normalised to ipv4, ipv6 or no, and only the matching target parameter is
        // read.
        if (conparam.norbox == null ||
            !conparam.norbox.equals("ipv4") && !conparam.norbox.equals("ipv6"))
        {
            conparam.norbox = "no";
        }
        if (conparam.norbox.equals("ipv4"))
        {
            conparam.norboxIpv4Target = parameters.readParameter("NORBOX_IPV4TARGET", true);
        }
        if (conparam.norbox.equals("ipv6"))
        {
            conparam.norboxIpv6Target = parameters.readParameter("NORBOX_IPV6TARGET", true);
        }
        // realHost mirrors host unless NORBOX is active and REAL_HOST is given.
        if (conparam.norbox.equals("no"))
        {
            conparam.realHost = conparam.host;
        }
        else
        if ((conparam.realHost = parameters.readParameter("REAL_HOST", false)) == null)
        {
            conparam.realHost = conparam.host;
        }
        String sslParam = parameters.readParameter("SSL", false);
        // force sets forceSsl and try clears strictSsl; any other value leaves both at their
        // ConnectionSettings defaults.
        if (sslParam != null && sslParam.equals("force"))
        {
            conparam.forceSsl = true;
        }
        if (sslParam != null && sslParam.equals("try"))
        {
            conparam.strictSsl = false;
        }
        String proxyEnabled = parameters.readParameter("PROXY_ENABLED", false);
        conparam.useProxy = proxyEnabled != null && proxyEnabled.equals("yes");
        if (conparam.useProxy)
        {
            conparam.proxyHost = parameters.readParameter("PROXY_HOST", false);
            try
            {
                conparam.proxyPort = Integer.parseInt(parameters.readParameter("PROXY_PORT", false));
            }
            catch (Exception ignored) { }
        }
        // Proxy use is dropped only when both host and port are missing; a host without a port, or
        // a port without a host, keeps it on.
        if (conparam.proxyHost == null && conparam.proxyPort <= 0)
        {
            conparam.useProxy = false;
        }
        System.out.println("kk. useProxy = " + conparam.useProxy);
        System.out.println("kk. proxyHost = " + conparam.proxyHost);
        System.out.println("kk. proxyPort = " + conparam.proxyPort);
        // Encoding settings are attached before the drive and forensic flags, each of which is set
        // only by the exact value yes.
        readEncodingParams(conparam);
        String driveRedirection = parameters.readParameter("DRIVE_REDIRECTION", false);
        if (driveRedirection != null && driveRedirection.equals("yes"))
        {
            conparam.driveRedirection = true;
        }
        String forensicConsole = parameters.readParameter("FORENSIC_CONSOLE", false);
        if (forensicConsole != null && forensicConsole.equals("yes"))
        {
            conparam.forensicConsole = true;
        }
        String forensicNoKbd = parameters.readParameter("FORENSIC_NOKBD", false);
        if (forensicNoKbd != null && forensicNoKbd.equals("yes"))
        {
            conparam.forensicNoKbd = true;
        }
        String forensicFilterKbd = parameters.readParameter("FORENSIC_FILTERKBD", false);
        if (forensicFilterKbd != null && forensicFilterKbd.equals("yes"))
        {
            conparam.forensicFilterKbd = true;
        }
        try
        {
            conparam.redirectionDriveCount = Integer.parseInt(parameters.readParameter("DRIVE_REDIRECTION_NO_DRIVES", false));
        }
        catch (Exception ignored) { }
        conparam.protocolVersion = parameters.readParameter("PROTOCOL_VERSION", false);
        try
        {
            conparam.channelId = Integer.parseInt(parameters.readParameter("CHANNEL_ID", false));
        }
        catch (Exception ignored) { }
        String monitorMode = parameters.readParameter("MONITOR_MODE", false);
        // Any MONITOR_MODE other than no, including sticky, counts as monitor mode here.
        conparam.monitorMode = monitorMode != null && !monitorMode.equals("no");
        
	/* Video replay parameters */
	try
        {
            conparam.replaySession = Integer.parseInt(parameters.readParameter("REPLAY_SESSION", false));
        }
        catch (Exception ignored) { }
        // Start, end and REPLAY_CIM share one try, so a failure on an earlier value skips the
        // later ones. Dividing by 1000 before Date's millisecond constructor means the inputs are
        // in microseconds, e.g. 1700000000000000 becomes 1700000000000 ms.
        try
        {
	    conparam.replayStart =
		new Date(Long.parseLong(parameters.readParameter("REPLAY_START", false)) / 1000);
	    conparam.replayEnd =
		new Date(Long.parseLong(parameters.readParameter("REPLAY_END", false)) / 1000);

	    conparam.replayCim =
                Integer.parseInt(parameters.readParameter("REPLAY_CIM", false));
        }
        catch (Exception ignored) { }
        
        // Exchanged session values replace host, port and connection id only when
        // connection.TCPPort and connection.IPAddress both parse to non-zero values.
        if (parameters.readParameter("connection", false) != null) {
            /* try to read exchanged session parameters,
             * exception if not available
             */
	    int tcpPort = 0;
	    int ipAddress = 0;
	    String ipString;
            try
            {
		tcpPort = Integer.parseInt(parameters.readParameter("connection.TCPPort", false));
		ipAddress = Integer.parseInt(parameters.readParameter("connection.IPAddress", false));
            }
            catch (Exception ignored) { }
            // The quoted SessionID and SessionKey are joined by a colon, e.g. "s":"k"; a missing
            // value appears as null inside the quotes.
            String sessionJson =
		'"' +
		parameters.readParameter("connection.SessionID", false) + 
		'"' + ':' + '"' + 
		parameters.readParameter("connection.SessionKey", false) + '"';
	    // The address is one int with the most significant byte first: 167772161 (0x0A000001)
	    // gives 10.0.0.1. The masks also turn the negative ints that first bytes above 127 need
	    // into correct octets.
	    ipString =
		""
                + ((ipAddress >> 24) & 0xff) + '.'
                + ((ipAddress >> 16) & 0xff) + '.'
                + ((ipAddress >>  8) & 0xff) + '.'
                + ((ipAddress >>  0) & 0xff);
            String connectionId = parameters.readParameter("connection.ID", false);

	    if ((tcpPort != 0) && (ipAddress != 0)) {
		conparam.connectionSession = sessionJson;
		conparam.host = ipString;
		conparam.primaryPort = tcpPort;
		conparam.connectionId = connectionId;
	    }
	    System.out.println("FIXME: ugly hack: prof.primaryPort = 443");
            // Whenever the connection parameter is present, the primary port ends as 443,
            // overriding both PORT and connection.TCPPort.
            conparam.primaryPort = 443;
	}
	    

        conparam.sessionId = parameters.readParameter("SESSION_ID", false);

        conparam.username = parameters.readParameter("username", false);

        conparam.password = parameters.readParameter("password", false);

	// Authentication needs one of these: a session id, both username and password, or an exchanged
	// connection session. If none is present, parameterError is called before the settings are
	// returned.
	if ((conparam.sessionId == null) &&			// no session id
	    (conparam.username == null || conparam.password == null) &&	// no complete user credentials
	    (conparam.connectionSession == null)				// no exchanged connection session
	    )
        {
            parameters.parameterError("No authentication parameters found");
        }
        return conparam;
    }

    /**
     * Absent values fall back to auto, videohi, video and color_16bpp; hardware encoding is on
     * only when HWENC is yes.
     */
    private void readEncodingParams(ConnectionSettings conparam)
    {
        String selEnc = null;
        String fixEnc = null;
        String advEncCr = null;
        String advEncCd = null;
        String hwEnc = null;
        boolean hardware = false;
        try
        {
            selEnc = parameters.readParameter("SelEnc", false);
            fixEnc = parameters.readParameter("FixEnc", false);
            advEncCd = parameters.readParameter("AdvEncCD", false);
            advEncCr = parameters.readParameter("AdvEncCR", false);
            hwEnc = parameters.readParameter("HWENC", false);
            hardware = hwEnc != null && hwEnc.equals("yes");
        }
        catch (Exception ignored) { }
        if (selEnc == null)
        {
            selEnc = "auto";
        }
        if (fixEnc == null)
        {
            fixEnc = "videohi";
        }
        if (advEncCr == null)
        {
            advEncCr = "video";
        }
        if (advEncCd == null)
        {
            advEncCd = "color_16bpp";
        }
        if (hwEnc == null)
        {
            hardware = false;
        }
        conparam.encoding = new RFBEncoding(hardware, selEnc, fixEnc, advEncCr, advEncCd);
    }
}
