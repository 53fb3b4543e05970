/*
 * Holds a session's display, keyboard, frame-limit and timeout settings and turns them into
 * translated text for display. Integer codes select the colour-depth and keyboard-mode names, and
 * any code outside the constants reads as unknown. Dependent values show as n/a when their
 * enabling flag is off.
 */
package app.console;

public class SessionInfo
{
    /**
     * Depth codes run consecutively from 0 and differ from the bit counts they name, e.g.
     * DEPTH_15BIT is 7, so compare against the constants rather than bit counts.
     */
    public static final int DEPTH_UNKNOWN = 0;
    public static final int DEPTH_1BIT = 1;
    public static final int DEPTH_2BIT = 2;
    public static final int DEPTH_3BIT = 3;
    public static final int DEPTH_4BIT = 4;
    public static final int DEPTH_4BIT_COLOUR = 5;
    public static final int DEPTH_7BIT = 6;
    public static final int DEPTH_15BIT = 7;
    /**
     * Keyboard mode codes 0 to 3, decoded by keyboardModeName.
     */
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
     * The defaults are an unknown depth, a normal keyboard, no frame limit at 100 percent,
     * disabled, zero timeout and seconds, and translated placeholders for host and address.
     */
    public SessionInfo()
    {
        colourDepth = DEPTH_UNKNOWN;
        keyboardMode = KBD_NORMAL;
        frameLimited = false;
        frameLimitPercent = 100;
        enabled = false;
        timeout = 0;
        seconds = 0;
        hostName = Messages.translate("no host");
        address = Messages.translate("no address");
    }

    /**
     * Stores the values as given, without range checks; out-of-range codes later read as unknown.
     */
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
        case DEPTH_1BIT:
            return Messages.translate("1 Bit b/w");

        case DEPTH_2BIT:
            return Messages.translate("2 Bit grey");

        case DEPTH_3BIT:
            return Messages.translate("3 Bit grey");

        case DEPTH_4BIT:
            return Messages.translate("4 Bit grey");

        case DEPTH_4BIT_COLOUR:
            return Messages.translate("4 Bit colored");

        case DEPTH_7BIT:
            return Messages.translate("7 Bit colored");

        case DEPTH_15BIT:
            return Messages.translate("15 Bit colored");
        }
        return Messages.translate("unknown");
    }

    public String keyboardModeName()
    {
        switch (keyboardMode)
        {
        case KBD_NORMAL:
            return Messages.translate("Normal");

        case KBD_NONE:
            return Messages.translate("No keyboard");

        case KBD_FILTERED:
            return Messages.translate("Filtered");

        case KBD_NORMAL_FILTERED:
            return Messages.translate("Normal with filtered playback");
        }
        return Messages.translate("unknown");
    }

    public String getFrameLimitedText()
    {
        return frameLimited ? Messages.translate("true") : Messages.translate("false");
    }

    /**
     * The percent shows only while frame limiting is on, e.g. 75 gives 75%; otherwise n/a.
     */
    public String getPercentText()
    {
        return frameLimited ? "" + frameLimitPercent + "%" : Messages.translate("n/a");
    }

    public String getEnabledText()
    {
        return enabled ? Messages.translate("true") : Messages.translate("false");
    }

    /**
     * The timeout number shows only while enabled; otherwise n/a.
     */
    public String getTimeoutText()
    {
        return enabled ? "" + timeout : Messages.translate("n/a");
    }

    /**
     * E.g. 30 gives 30 followed by the translated word for seconds.
     */
    public String getSecondsText()
    {
        return "" + seconds + " " + Messages.translate("seconds");
    }
}
