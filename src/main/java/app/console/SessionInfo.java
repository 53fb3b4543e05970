package app.console;

/**
 * Session settings with translated text forms for display.
 */
public class SessionInfo
{
    /**
     * The switch statements below use literal numbers. Changing a DEPTH_ or KBD_ value needs the
     * matching case changed too.
     */
    public static final int DEPTH_UNKNOWN = 0;
    public static final int DEPTH_1BIT = 1;
    public static final int DEPTH_2BIT = 2;
    public static final int DEPTH_3BIT = 3;
    public static final int DEPTH_4BIT = 4;
    public static final int DEPTH_4BIT_COLOUR = 5;
    public static final int DEPTH_7BIT = 6;
    public static final int DEPTH_15BIT = 7;
    public static final int KBD_NORMAL = 0;
    public static final int KBD_NONE = 1;
    public static final int KBD_FILTERED = 2;
    public static final int KBD_NORMAL_FILTERED = 3;
    public int colourDepth;
    public int keyboardMode;
    public boolean frameLimited;
    public int frameLimitPercent;
    public boolean enabled;
    public int timeout;
    public int seconds;
    public String hostName;
    public String address;

    /**
     * Defaults: unknown depth, normal keyboard, no frame limit at 100%, disabled, zero timeout and
     * seconds, placeholder host and address.
     */
    public SessionInfo()
    {
        colourDepth = 0;
        keyboardMode = 0;
        frameLimited = false;
        frameLimitPercent = 100;
        enabled = false;
        timeout = 0;
        seconds = 0;
        hostName = Messages.translate("no host");
        address = Messages.translate("no address");
    }

    public SessionInfo(int depth, int kbdMode, boolean limited, int limitPercent, boolean isEnabled,
                       int timeoutValue, int secondsValue, String host, String hostAddress)
    {
        colourDepth = depth;
        keyboardMode = kbdMode;
        frameLimited = limited;
        frameLimitPercent = limitPercent;
        enabled = isEnabled;
        timeout = timeoutValue;
        seconds = secondsValue;
        hostName = host;
        address = hostAddress;
    }

    public String colourDepthName()
    {
        switch (colourDepth)
        {
        case 1:
            return Messages.translate("1 Bit b/w");

        case 2:
            return Messages.translate("2 Bit grey");

        case 3:
            return Messages.translate("3 Bit grey");

        case 4:
            return Messages.translate("4 Bit grey");

        case 5:
            return Messages.translate("4 Bit colored");

        case 6:
            return Messages.translate("7 Bit colored");

        case 7:
            return Messages.translate("15 Bit colored");
        }
        // DEPTH_UNKNOWN and any value outside 1 to 7 show "unknown".
        return Messages.translate("unknown");
    }

    public String keyboardModeName()
    {
        switch (keyboardMode)
        {
        case 0:
            return Messages.translate("Normal");

        case 1:
            return Messages.translate("No keyboard");

        case 2:
            return Messages.translate("Filtered");

        case 3:
            return Messages.translate("Normal with filtered playback");
        }
        return Messages.translate("unknown");
    }

    public String getFrameLimitedText()
    {
        return frameLimited ? Messages.translate("true") : Messages.translate("false");
    }

    public String getPercentText()
    {
        // The percentage is shown only while the frame limit is on, otherwise "n/a".
        return frameLimited ? "" + frameLimitPercent + "%" : Messages.translate("n/a");
    }

    public String getEnabledText()
    {
        return enabled ? Messages.translate("true") : Messages.translate("false");
    }

    public String getTimeoutText()
    {
        // The timeout is shown only while enabled, otherwise "n/a".
        return enabled ? "" + timeout : Messages.translate("n/a");
    }

    public String getSecondsText()
    {
        return "" + seconds + " " + Messages.translate("seconds");
    }
}
