/*
 * Holds one typed entry of a session history: a type code, timestamp, sequence number, flags and a
 * numeric value, plus optional payload objects that the setters fill. Which payload counts depends
 * on type: equals compares type, timestamp and sequence first, then only the fields that type
 * selects. hashCode uses just the timestamp, so equal records hash alike. The payload classes are
 * inner, non-static classes, built by the setters through this record. getTimestamp prefers a
 * payload's own time for the types that carry one.
 */
package app.console;

import java.util.Date;

public class HistoryRecord
{
    /**
     * Type codes run from 1 to 12, and validateType accepts exactly this set.
     */
    public static final int TYPE_CREDENTIALS = 1;
    public static final int TYPE_SESSION = 2;
    public static final int TYPE_HOST = 3;
    public static final int TYPE_PROXY = 4;
    public static final int TYPE_NONE = 5;
    public static final int TYPE_CLOSE = 6;
    public static final int TYPE_TIMEOUT = 7;
    public static final int TYPE_RETRY = 8;
    public static final int TYPE_NOTIFY = 9;
    public static final int TYPE_ENCODING = 10;
    public static final int TYPE_RESIZE = 11;
    public static final int TYPE_UNKNOWN = 12;
    /**
     * setQualityParams names only 0, QUALITY_HARD and QUALITY_FAST; QUALITY_SLOW and QUALITY_OFF
     * fall to "Unknown".
     */
    public static final int QUALITY_HARD = 1;
    public static final int QUALITY_FAST = 2;
    public static final int QUALITY_SLOW = 3;
    public static final int QUALITY_OFF = 4;

    /**
     * Holds -1 when the constructor was given a code outside 1 to 12.
     */
    public int type;
    public long sequence;
    /**
     * Compared in equals for the CLOSE, TIMEOUT, RETRY, NOTIFY and ENCODING types.
     */
    public long value;
    /**
     * Compared only for records whose type has no case in equals, which after validateType means
     * only type -1.
     */
    public int flags;
    public Date timestamp;
    public CredentialsEntry credentials;
    public SessionInfoEntry sessionInfo;
    public HostInfoEntry hostInfo;
    public TimeInfoHolder timeInfo;
    public StringPairHolder stringPair;
    public DimensionHolder dimension;
    public EncodingParams encodingParams;

    /**
     * Example: 3 comes back as 3, while 0 or 13 become -1.
     */
    private int validateType(int requestedType)
    {
        switch(requestedType) {
            case TYPE_CREDENTIALS:
            case TYPE_SESSION:
            case TYPE_HOST:
            case TYPE_PROXY:
            case TYPE_NONE:
            case TYPE_CLOSE:
            case TYPE_TIMEOUT:
            case TYPE_RETRY:
            case TYPE_NOTIFY:
            case TYPE_ENCODING:
            case TYPE_RESIZE:
            case TYPE_UNKNOWN:
                return requestedType;
        }
        return -1;
    }

    public HistoryRecord(int histType, Date ts, long seq, int mode)
    {
        type = validateType(histType);
        timestamp = ts;
        sequence = seq;
        flags = mode;
        value = 0;
    }

    /**
     * The raw quality is stored only after mapQualityCode, so the code that equals later compares
     * is the mapped one.
     */
    void setEncodingParams(int quality, int level)
    {
        encodingParams = new EncodingParams(quality, level);
    }

    void setRectEncodingParams(int quality, int left, int top, int right, int bottom)
    {
        encodingParams = new EncodingParams(quality, left, top, right, bottom);
    }

    /**
     * Example: qualityLevel 3 has no case and stores "Unknown"; 0 stores "Normal".
     */
    void setQualityParams(int quality, int qualityLevel)
    {
        String qualityName;
        switch(qualityLevel) {
            case 0:
                qualityName = "Normal";
                break;
            case QUALITY_HARD:
                qualityName = "Hard";
                break;
            case QUALITY_FAST:
                qualityName = "Fast";
                break;
            default:
                qualityName = "Unknown";
                break;
        }
        encodingParams = new EncodingParams(quality, qualityName);
    }

    void setCredentials(boolean success, String user, String password, Date ts)
    {
        credentials = new CredentialsEntry(success, user, password, ts);
    }

    void setSessionInfo(long sessionId, boolean useIp, Date ts)
    {
        sessionInfo = new SessionInfoEntry(sessionId, useIp, ts);
    }

    void setHostInfo(String host, String addr, Date ts)
    {
        hostInfo = new HostInfoEntry(host, addr, ts);
    }

    void setDateInfo(Date d)
    {
        timeInfo = new TimeInfoHolder(d);
    }

    void setStringPair(String first, String second)
    {
        stringPair = new StringPairHolder(first, second);
    }

    void setValue(long v)
    {
        value = v;
    }

    void setPointParams(int x, int y, int buttonFlags)
    {
        dimension = new DimensionHolder(x, y, buttonFlags);
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof HistoryRecord))
            return false;
        HistoryRecord other = (HistoryRecord)obj;
        if (type != other.type)
            return false;
        // Records must carry a non-null timestamp, or this call throws NullPointerException.
        if (!timestamp.equals(other.timestamp))
            return false;
        if (sequence != other.sequence)
            return false;

        // Each payload is compared with the same pattern: both null counts as equal, one null as
        // unequal, otherwise the payload's own equals decides.
        switch(type) {
            case TYPE_CREDENTIALS:
                if (credentials == null && other.credentials == null)
                    return true;
                if (credentials == null || other.credentials == null)
                    return false;
                return credentials.equals(other.credentials);

            case TYPE_SESSION:
                if (sessionInfo == null && other.sessionInfo == null)
                    return true;
                if (sessionInfo == null || other.sessionInfo == null)
                    return false;
                return sessionInfo.equals(other.sessionInfo);

            // Host-type records are compared by stringPair, so a hostInfo filled through
            // setHostInfo plays no part here.
            case TYPE_HOST:
                if (stringPair == null && other.stringPair == null)
                    return true;
                if (stringPair == null || other.stringPair == null)
                    return false;
                return stringPair.equals(other.stringPair);

            case TYPE_PROXY:
                if (hostInfo == null && other.hostInfo == null)
                    return true;
                if (hostInfo == null || other.hostInfo == null)
                    return false;
                return hostInfo.equals(other.hostInfo);

            // Records of these two types are equal once type, timestamp and sequence match.
            case TYPE_NONE:
            case TYPE_UNKNOWN:
                return true;

            case TYPE_CLOSE:
                if (value != other.value)
                    return false;
                if (timeInfo == null && other.timeInfo == null)
                    return true;
                if (timeInfo == null || other.timeInfo == null)
                    return false;
                return timeInfo.equals(other.timeInfo);

            case TYPE_TIMEOUT:
            case TYPE_RETRY:
            case TYPE_NOTIFY:
                return value == other.value;

            case TYPE_ENCODING:
                if (value != other.value)
                    return false;
                if (encodingParams == null && other.encodingParams == null)
                    return true;
                if (encodingParams == null || other.encodingParams == null)
                    return false;
                return encodingParams.equals(other.encodingParams);

            case TYPE_RESIZE:
                if (dimension == null && other.dimension == null)
                    return true;
                if (dimension == null || other.dimension == null)
                    return false;
                return dimension.equals(other.dimension);
        }
        // Reached only for type -1.
        return flags == other.flags;
    }

    public int hashCode()
    {
        if (timestamp == null)
            return 0;
        return (int)timestamp.getTime();
    }

    /**
     * Falls back to the record's own timestamp for every other type, and also when the matching
     * payload is null; TYPE_HOST always uses the record's timestamp.
     */
    public Date getTimestamp()
    {
        if (type == TYPE_CREDENTIALS && credentials != null)
            return credentials.timestamp;
        if (type == TYPE_SESSION && sessionInfo != null)
            return sessionInfo.timestamp;
        if (type == TYPE_PROXY && hostInfo != null)
            return hostInfo.timestamp;
        if (type == TYPE_CLOSE && timeInfo != null)
            return timeInfo.timestamp;
        return timestamp;
    }

    /**
     * Holds the parameters of an encoding entry. The mapped quality decides which other fields
     * take part in equals.
     */
    public class EncodingParams
    {
        public int quality;
        public int value;
        public int left;
        public int right;
        public int bottom;
        public int top;
        public String text;

        /**
         * Example: a raw 0x93 gives 2 and 0x86 gives 3; any code not listed gives 0.
         */
        int mapQualityCode(int qualityCode)
        {
            switch(qualityCode) {
                case 0x5: // 5
                    return 1;
                case 0x4: // 4
                    return 4;
                case 0x93: // 147
                    return 2;
                case 0x86: // 134
                    return 3;
            }
            return 0;
        }

        EncodingParams(int quality, int left, int top, int right, int bottom)
        {
            this.quality = mapQualityCode(quality);
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        EncodingParams(int quality, int value)
        {
            this.quality = mapQualityCode(quality);
            this.value = value;
        }

        EncodingParams(int quality, String text)
        {
            this.quality = mapQualityCode(quality);
            this.text = text;
        }

        public boolean equals(Object obj)
        {
            if (!(obj instanceof EncodingParams))
                return false;
            EncodingParams other = (EncodingParams)obj;
            if (quality != other.quality)
                return false;

            // Mapped quality 0 compares nothing further. Example: setQualityParams with raw 0x86
            // maps to 3, so the stored text is compared, while a raw 4 maps to 4 and compares
            // value.
            switch(quality) {
                default:
                    return true;

                case 1:
                case 2:
                    return left == other.left
                        && top == other.top
                        && right == other.right
                        && bottom == other.bottom;

                case 3:
                    if (text == null && other.text == null)
                        return true;
                    if (text == null || other.text == null)
                        return false;
                    return text.equals(other.text);

                case 4:
                    return value == other.value;
            }
        }
    }

    public class CredentialsEntry
    {
        public Date timestamp;
        public String user;
        public String password;
        public boolean success;

        /**
         * equals dereferences user, password and timestamp, so all three must be non-null.
         */
        CredentialsEntry(boolean status, String user, String password, Date ts)
        {
            success = status;
            this.user = user;
            this.password = password;
            timestamp = ts;
        }

        public boolean equals(Object obj)
        {
            if (!(obj instanceof CredentialsEntry))
                return false;
            CredentialsEntry other = (CredentialsEntry)obj;
            return success == other.success
                && user.equals(other.user)
                && password.equals(other.password)
                && timestamp.equals(other.timestamp);
        }
    }

    /**
     * Filled by setHostInfo with host as first and addr as second; equals needs all three fields
     * non-null.
     */
    public class HostInfoEntry
    {
        public String first;
        public String second;
        public Date timestamp;

        HostInfoEntry(String host, String proxy, Date ts)
        {
            first = host;
            second = proxy;
            timestamp = ts;
        }

        public boolean equals(Object obj)
        {
            if (!(obj instanceof HostInfoEntry))
                return false;
            HostInfoEntry other = (HostInfoEntry)obj;
            return first.equals(other.first)
                && second.equals(other.second)
                && timestamp.equals(other.timestamp);
        }
    }

    /**
     * Holds the session id in value and the useIp argument in flag; equals needs timestamp
     * non-null.
     */
    public class SessionInfoEntry
    {
        public long value;
        public boolean flag;
        public Date timestamp;

        SessionInfoEntry(long value, boolean flag, Date ts)
        {
            this.flag = flag;
            this.value = value;
            timestamp = ts;
        }

        public boolean equals(Object obj)
        {
            if (!(obj instanceof SessionInfoEntry))
                return false;
            SessionInfoEntry other = (SessionInfoEntry)obj;
            return flag == other.flag
                && value == other.value
                && timestamp.equals(other.timestamp);
        }
    }

    /**
     * Set through setPointParams and compared for TYPE_RESIZE records.
     */
    public class DimensionHolder
    {
        public int x;
        public int y;
        public int flags;

        DimensionHolder(int x, int y, int flags)
        {
            this.x = x;
            this.y = y;
            this.flags = flags;
        }

        public boolean equals(Object obj)
        {
            if (!(obj instanceof DimensionHolder))
                return false;
            DimensionHolder other = (DimensionHolder)obj;
            return x == other.x && y == other.y && flags == other.flags;
        }
    }

    /**
     * Compared for TYPE_HOST records; equals needs both strings non-null.
     */
    public class StringPairHolder
    {
        public String first;
        public String second;

        StringPairHolder(String v1, String v2)
        {
            first = v1;
            second = v2;
        }

        public boolean equals(Object obj)
        {
            if (!(obj instanceof StringPairHolder))
                return false;
            StringPairHolder other = (StringPairHolder)obj;
            return first.equals(other.first)
                && second.equals(other.second);
        }
    }

    /**
     * Set through setDateInfo and compared for TYPE_CLOSE records.
     */
    public class TimeInfoHolder
    {
        public Date timestamp;

        TimeInfoHolder(Date d)
        {
            timestamp = d;
        }

        public boolean equals(Object obj)
        {
            if (!(obj instanceof TimeInfoHolder))
                return false;
            TimeInfoHolder other = (TimeInfoHolder)obj;
            return timestamp.equals(other.timestamp);
        }
    }
}
