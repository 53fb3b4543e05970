/*
 * Keeps catalogs of mode, speed preset, compression level and color depth options, plus the
 * current choice of each and a lossy flag. Each catalog array is copied into a Vector, and every
 * lookup walks that Vector. The five-argument constructor picks the choices by short name, falls
 * back to defaults, and in predefined mode applies the chosen preset. The select methods change
 * choices by display name, which the get...Names methods supply. getEncodingTypes packs the
 * current choices into integer codes. The read-only flag switches between two packing schemes and
 * relaxes the depth checks.
 */
package app.console;

import java.util.Enumeration;
import java.util.Vector;

/*
 * Holds the RFB encoding settings: mode, speed preset, compression
 * and color depth.
 */
public class RFBEncoding {

    // the encoding modes
    protected final static int MODE_AUTO = 0;
    protected final static int MODE_PRECONF = 1;
    protected final static int MODE_ADVANCED = 2;

    // the RFB encoding types
    protected final static int ENCODING_RAW = 0;
    protected final static int ENCODING_NONE = 0;
    protected final static int ENCODING_COPYRECT = 1;
    protected final static int ENCODING_RRE = 2;
    protected final static int ENCODING_CORRE = 3;
    protected final static int ENCODING_HEXTILE = 4;
    protected final static int ENCODING_ZLIB = 5;
    protected final static int ENCODING_TIGHT = 6;
    protected final static int ENCODING_ZLIBHEX = 7;
    protected final static int ENCODING_ZRLE = 8;
    /**
     * ENCODING_CURSOR is the only one of these codes that getEncodingTypes puts in its result, as
     * an entry after the packed code.
     */
    protected final static int ENCODING_CURSOR = 9;

    // default compression
    protected final static int DEFAULT_COMPRESSION = 2;

    // compression literals
    protected final static int COMPRESSION_VIDEO = 0;
    /**
     * Compression ids are not level numbers. Ids 0 and 1 (video and none) both carry level 0 in
     * compressionLevels, and COMPRESSION_LEVEL_n has id n+1 with level n.
     */
    protected final static int COMPRESSION_NONE = 1;
    protected final static int COMPRESSION_LEVEL_1 = 2; // fastest
    protected final static int COMPRESSION_LEVEL_2 = 3;
    protected final static int COMPRESSION_LEVEL_3 = 4;
    protected final static int COMPRESSION_LEVEL_4 = 5;
    protected final static int COMPRESSION_LEVEL_5 = 6;
    protected final static int COMPRESSION_LEVEL_6 = 7;
    protected final static int COMPRESSION_LEVEL_7 = 8;
    protected final static int COMPRESSION_LEVEL_8 = 9;
    protected final static int COMPRESSION_LEVEL_9 = 10; // best

    // color depth
    protected final static int DEPTH_8BPP = 1;
    /**
     * These ids key colorDepthOptions and the allowed-depth lists of each compression level; speed
     * presets refer to depths by these ids too.
     */
    protected final static int DEPTH_16BPP = 0;
    protected final static int DEPTH_8BPP_PALETTE = 1;
    protected final static int DEPTH_4BPP = 2;
    protected final static int DEPTH_4BPP_GRAY = 3;
    protected final static int DEPTH_UNUSED = 4;
    protected final static int DEPTH_2BPP_GRAY = 5;
    protected final static int DEPTH_1BPP = 6;

    // default encoding
    protected final static int DEFAULT_ENCODING = ENCODING_RAW;

    /**
     * When true, getEncodingTypes uses the 0x80-based packing, supportsCompression accepts every
     * depth, selectCompression keeps the current depth, and isPreset reports true.
     */
    private boolean readOnly;
    /**
     * Set from a speed preset by selectSpeed, or directly by setLossy. In read-only packing it
     * chooses depthBits over bitsPerPixel.
     */
    private boolean lossy;

    /**
     * Filled by initLists in table order; lookups and the name lists read these rather than the
     * arrays.
     */
    protected Vector modes;
    protected Vector speeds;
    protected Vector compressions;
    protected Vector colorDepths;

    /**
     * Left null by the one- and no-argument constructors and set by the five-argument one. They
     * are read without null checks, so they must be set before getEncodingTypes, isAutoMode or the
     * name getters are used.
     */
    protected ModeOption mode;
    /**
     * Holds the preset chosen at construction. selectSpeed applies a preset's values but does not
     * store the preset here, so getFixEncodingName keeps reporting the constructor's choice.
     */
    protected SpeedPreset fixEncoding;
    protected CompressionLevel compression;
    protected ColorDepth colorDepth;

    // The mode options
    protected ModeOption[] modeOptions = {
            new ModeOption(MODE_AUTO, Messages.translate("Automatic"), "auto"),
            new ModeOption(MODE_PRECONF, Messages.translate("Predefined"), "preconf"),
            new ModeOption(MODE_ADVANCED, Messages.translate("Advanced"), "manual")};

    // The speed preset options
    protected SpeedPreset speedPresets[] = {
            new SpeedPreset(0, Messages.translate("Video Optimized Hicolor"), "videohi",
                    COMPRESSION_VIDEO,
                    DEPTH_16BPP, false),
            new SpeedPreset(1, Messages.translate("Video Optimized"), "video",
                    COMPRESSION_VIDEO,
                    DEPTH_8BPP, false),
            new SpeedPreset(2, Messages.translate("LAN Hicolor"), "lanhi",
                    COMPRESSION_NONE,
                    DEPTH_16BPP, false),
            new SpeedPreset(3, Messages.translate("LAN"), "lan",
                    COMPRESSION_NONE,
                    DEPTH_8BPP, false),
            new SpeedPreset(4, Messages.translate("DSL"), "dsl",
                    COMPRESSION_LEVEL_2,
                    DEPTH_8BPP, false),
            new SpeedPreset(5, Messages.translate("UMTS"), "umts",
                    COMPRESSION_LEVEL_4,
                    DEPTH_8BPP, true),
            new SpeedPreset(6, Messages.translate("ISDN"), "isdn",
                    COMPRESSION_LEVEL_6,
                    DEPTH_4BPP, true),
            new SpeedPreset(7, Messages.translate("Modem"), "modem",
                    COMPRESSION_LEVEL_7,
                    DEPTH_2BPP_GRAY, true),
            new SpeedPreset(8, Messages.translate("GPRS"), "gprs",
                    COMPRESSION_LEVEL_8,
                    DEPTH_2BPP_GRAY, true),
            new SpeedPreset(9, Messages.translate("GSM"), "gsm",
                    COMPRESSION_LEVEL_9,
                    DEPTH_1BPP, true) };

    // color depth ids allowed with the video and uncompressed levels
    protected int videoCompressionIds[] = {
            DEPTH_16BPP,
            DEPTH_8BPP
    };

    // color depth ids allowed with the numbered compression levels
    protected int compressionIds[] = {
            DEPTH_8BPP,
            DEPTH_4BPP,
            DEPTH_4BPP_GRAY,
            DEPTH_2BPP_GRAY,
            DEPTH_1BPP
    };

    // The compressions
    protected CompressionLevel compressionLevels[] = {
            new CompressionLevel(COMPRESSION_VIDEO, Messages.translate("Video Optimized"),
                    "video", 10, 0, videoCompressionIds,
                    false, true),
            new CompressionLevel(COMPRESSION_NONE, Messages.translate("0 - none"),
                    "uncompressed", 5, 0, videoCompressionIds,
                    false, true),
            new CompressionLevel(COMPRESSION_LEVEL_1, Messages.translate("1 - fastest"),
                    "comp1", 7, 1, compressionIds,
                    false, true),
            new CompressionLevel(COMPRESSION_LEVEL_2, Messages.translate("2"),
                    "comp2", 7, 2, compressionIds,
                    false, true),
            new CompressionLevel(COMPRESSION_LEVEL_3, Messages.translate("3"),
                    "comp3", 7, 3, compressionIds,
                    false, true),
            new CompressionLevel(COMPRESSION_LEVEL_4, Messages.translate("4"),
                    "comp4", 7, 4, compressionIds,
                    false, true),
            new CompressionLevel(COMPRESSION_LEVEL_5, Messages.translate("5"),
                    "comp5", 7, 5, compressionIds,
                    false, true),
            new CompressionLevel(COMPRESSION_LEVEL_6, Messages.translate("6"),
                    "comp6", 7, 6, compressionIds,
                    false, true),
            new CompressionLevel(COMPRESSION_LEVEL_7, Messages.translate("7"),
                    "comp7", 7, 7, compressionIds,
                    false, true),
            new CompressionLevel(COMPRESSION_LEVEL_8, Messages.translate("8"),
                    "comp8", 7, 8, compressionIds,
                    false, true),
            new CompressionLevel(COMPRESSION_LEVEL_9, Messages.translate("9 - best"),
                    "comp9", 7, 9, compressionIds,
                    false, true),
    };

    // The color depths
    protected ColorDepth colorDepthOptions[] = {
            new ColorDepth(DEPTH_16BPP, Messages.translate("16 Bit Hicolor"),
                    "color_16bpp", 0, 0, 1, true),
            new ColorDepth(DEPTH_8BPP, Messages.translate("8 Bit - 256 Colors"),
                    "color_8bpp", 8, 2, 3, false),
            new ColorDepth(DEPTH_4BPP, Messages.translate("4 Bit - 16 Colors"),
                    "color_4bpp", 4, 4, 5, false),
            new ColorDepth(DEPTH_4BPP_GRAY, Messages.translate("4 Bit - Grayscale"),
                    "grey_4bpp", 3, 6, 7, false),
            new ColorDepth(DEPTH_2BPP_GRAY, Messages.translate("2 Bit - Grayscale"),
                    "grey_2bpp", 2, 10, 11, false),
            new ColorDepth(DEPTH_1BPP, Messages.translate("1 Bit - Black/White"),
                    "grey_1bpp", 1, 12, 13, false) };

    /**
     * Defaults to read-only.
     */
    public RFBEncoding() {
        this(true);
    }

    /**
     * Only builds the option lists and makes no selection; lossy starts false.
     */
    public RFBEncoding(boolean _readOnly) {

        // read-only mode
        readOnly = _readOnly;

        // not lossy
        lossy = false;

        initLists();
    }

    /**
     * Resolves each string as a short name such as "auto", "lan" or "comp4". Unknown names fall
     * back to automatic mode, the LAN Hicolor preset (id 2), 16 bit color and no compression. A
     * null string also falls back, because equals with null returns false.
     */
    public RFBEncoding(boolean _readOnly,
            String selEnc,
            String fixEnc,
            String encAdvCR,
            String encAdvCD) {

        this(_readOnly);

        // log the requested settings
        System.out.println("RFBEncoding: selEnc=" + selEnc);
        System.out.println("RFBEncoding: fixEnc=" + fixEnc);
        System.out.println("RFBEncoding: encAdvCR=" + encAdvCR);
        System.out.println("RFBEncoding: encAdvCD=" + encAdvCD);

        mode = modeByShortName(selEnc);
        // fall back to automatic
        if (mode == null) {
            mode = modeById(MODE_AUTO);
        }

        fixEncoding = speedByShortName(fixEnc);
        if (fixEncoding == null) {
            fixEncoding = speedById(2);
        }

        colorDepth = colorDepthByShortName(encAdvCD);
        if (colorDepth == null) {
            colorDepth = colorDepthById(DEPTH_16BPP);
        }

        compression = compressionByShortName(encAdvCR);
        if (compression == null) {
            compression = compressionById(COMPRESSION_NONE);
        }

        // apply the predefined speed preset
        if (mode.id == MODE_PRECONF) {
            // In predefined mode the preset overrides the encAdvCR and encAdvCD choices; for
            // example, fixEnc "isdn" gives compression 6, 4 bit color and lossy true. The call
            // passes the display name because selectSpeed looks presets up by display name.
            selectSpeed(fixEncoding.displayName);
        }

        System.out.println(this);
    }

    /**
     * Copies in table order. That order decides which entry a lookup finds first and the order of
     * the name lists.
     */
    protected void initLists() {
        // alloc space
        modes = new Vector(modeOptions.length);
        speeds = new Vector(speedPresets.length);
        compressions = new Vector(compressionLevels.length);
        colorDepths = new Vector(colorDepthOptions.length);

        // copy
        for (int i = 0; i < modeOptions.length; i++)
            modes.addElement(modeOptions[i]);
        for (int i = 0; i < speedPresets.length; i++)
            speeds.addElement(speedPresets[i]);
        for (int i = 0; i < compressionLevels.length; i++)
            compressions.addElement(compressionLevels[i]);
        for (int i = 0; i < colorDepthOptions.length; i++)
            colorDepths.addElement(colorDepthOptions[i]);
    }

    /**
     * Linear search that returns the first option with this id, or null. The typed wrappers below
     * cast the result, which works because each Vector holds only one option subtype.
     */
    protected EncodingOption findById(int id, Vector list) {

        for (Enumeration e = list.elements(); e.hasMoreElements();) {
            EncodingOption o = (EncodingOption) e.nextElement();
            if (o.id == id)
                return o;
        }

        return null;
    }

    /**
     * Display names come from Messages.translate, so callers must pass the translated text that
     * the get...Names methods return. Null matches nothing.
     */
    protected EncodingOption findByName(String displayName, Vector list) {

        for (Enumeration e = list.elements(); e.hasMoreElements();) {
            EncodingOption o = (EncodingOption) e.nextElement();
            if (o.displayName.equals(displayName))
                return o;
        }

        return null;
    }

    /**
     * Matches the fixed short names used in configuration strings, which do not depend on
     * translation.
     */
    protected EncodingOption findByShortName(String shortName, Vector list) {

        for (Enumeration e = list.elements(); e.hasMoreElements();) {
            EncodingOption o = (EncodingOption) e.nextElement();
            if (o.shortName.equals(shortName))
                return o;
        }

        return null;
    }

    protected ModeOption modeById(int id) {
        return (ModeOption) findById(id, modes);
    }

    protected SpeedPreset speedById(int id) {
        return (SpeedPreset) findById(id, speeds);
    }

    protected CompressionLevel compressionById(int id) {
        return (CompressionLevel) findById(id, compressions);
    }

    protected ColorDepth colorDepthById(int id) {
        return (ColorDepth) findById(id, colorDepths);
    }

    protected ModeOption modeByName(String displayName) {
        return (ModeOption) findByName(displayName, modes);
    }

    protected SpeedPreset speedByName(String displayName) {
        return (SpeedPreset) findByName(displayName, speeds);
    }

    protected CompressionLevel compressionByName(String displayName) {
        return (CompressionLevel) findByName(displayName, compressions);
    }

    protected ColorDepth colorDepthByName(String displayName) {
        return (ColorDepth) findByName(displayName, colorDepths);
    }

    protected ModeOption modeByShortName(String shortName) {
        return (ModeOption) findByShortName(shortName, modes);
    }

    protected SpeedPreset speedByShortName(String shortName) {
        return (SpeedPreset) findByShortName(shortName, speeds);
    }

    protected CompressionLevel compressionByShortName(String shortName) {
        return (CompressionLevel) findByShortName(shortName, compressions);
    }

    protected ColorDepth colorDepthByShortName(String shortName) {
        return (ColorDepth) findByShortName(shortName, colorDepths);
    }

    /**
     * Each option prints through EncodingOption.toString; an unset selection prints as null.
     */
    public String toString() {

        return "RFBEncoding" + " mode=" + mode + ", fix=" + fixEncoding +
                ", compression=" + compression + ", color=" + colorDepth +
                ", lossy=" + lossy;
    }

    /**
     * Always returns a four-element array, and slots after the filled ones stay 0. Automatic mode
     * with video allowed sends a marker (255 when read-only, 127 otherwise) and then a code built
     * from level 5 and 8 bit color, ignoring the current compression and depth. Read-only mode
     * with a videoOnly level packs 0x80, depth bits at bit 12 and the level at bit 8. Every other
     * case packs fixCode, shift at bit 12 and the level at bit 8.
     */
    public int[] getEncodingTypes(boolean allowVideoEncodings) {

        // the encodings to request
        int[] types = new int[4];
        int count = 0;
        int encoding = 0;

        // automatic mode with video encodings allowed
        if (allowVideoEncodings && (mode.id == MODE_AUTO)) {

            // Automatic - compression level 5, 8bpp
            CompressionLevel compr = compressionById(COMPRESSION_LEVEL_5);
            ColorDepth depth = colorDepthById(DEPTH_8BPP);

            if (readOnly) {
                // Example: bitsPerPixel 3 and level 5 give 0x80 | 0x3000 | 0x500 = 0x3580, so
                // types is {255, 0x3580, 0, 0}.
                encoding = 0x80 | (depth.bitsPerPixel << 12) | (compr.level << 8);

                types[count++] = 255;
            }
            else {
                // Example: fixCode 7, shift 8 and level 5 give 7 | 0x8000 | 0x500 = 0x8507, so
                // types is {127, 0x8507, 0, 0}.
                encoding = compr.fixCode |
                        (depth.shift << 12) |
                        (compr.level << 8);

                types[count++] = 127;
            }

            // add it
            types[count++] = encoding;

        }
        // readOnly with compression that allows video
        else if (readOnly && compression.videoOnly) {

            // Every level in compressionLevels has videoOnly set, so in read-only mode this branch
            // handles every case except the automatic one.
            encoding = 0x80;

            // lossy mode uses the depth bits
            if (lossy) {
                // Lossy example: the ISDN preset gives level 6 and 4 bit color with depthBits 4,
                // so the code is 0x80 | 0x4000 | 0x600 = 0x4680.
                encoding |= colorDepth.depthBits << 12;
            }
            else {
                // Non-lossy example: LAN Hicolor gives level 0 and 16 bit color with bitsPerPixel
                // 1, so the code is 0x80 | 0x1000 = 0x1080.
                encoding |= colorDepth.bitsPerPixel << 12;
            }

            encoding |= compression.level << 8;

            // auto encoding
            if (compression.id == COMPRESSION_VIDEO) {
                // Video and uncompressed both have level 0, so bit 16 is what separates them here:
                // video with 16 bit color gives 0x11080.
                encoding |= 0x10000;
            }

            // add it
            types[count++] = encoding;
        }
        // all other cases
        else {

            // just build encoding
            encoding = compression.fixCode |
                    (colorDepth.shift << 12) |
                    (compression.level << 8);

            // auto
            if (compression.id == COMPRESSION_VIDEO) {
                // Example: the video level (fixCode 10, level 0) with 8 bit color (shift 8) gives
                // 0xA | 0x8000 | 0x10000 = 0x1800A.
                encoding |= 0x10000;
            }

            // add it
            types[count++] = encoding;

            // Only levels built with fastCompression set add the cursor code, which takes the
            // second slot.
            if (compression.fastCompression) {
                types[count++] = ENCODING_CURSOR;
            }
        }

        return types;
    }

    /**
     * Reports the level's fastCompression flag, not the lossy field set by selectSpeed and
     * setLossy.
     */
    public boolean isCompressionLossy() {
        return compression.fastCompression;
    }

    public boolean isAutoMode() {
        return mode.id == MODE_AUTO;
    }

    /**
     * In read-only mode lossy is allowed for any videoOnly level or in automatic mode. Otherwise
     * it needs a mode other than automatic and a depth with usesPalette set; in colorDepthOptions
     * only the 16 bit entry has that flag.
     */
    public boolean isLossyAllowed() {

        if (readOnly) {
            return compression.videoOnly || (mode.id == MODE_AUTO);
        }
        else {

            // not automatic and the depth allows it
            return (mode.id != MODE_AUTO) && colorDepth.usesPalette;
        }
    }

    /**
     * Display names in table order; these are the strings selectSpeed accepts.
     */
    public String[] getSpeedNames() {
        // create the list of speed names
        String[] names = new String[speeds.size()];
        int i = 0;
        for (Enumeration e = speeds.elements(); e.hasMoreElements();) {
            SpeedPreset p = (SpeedPreset) e.nextElement();
            names[i++] = p.displayName;
        }

        return names;
    }

    /**
     * These are the strings selectCompression accepts.
     */
    public String[] getCompressionNames() {
        // create the list of compression names
        String[] names = new String[compressions.size()];
        int i = 0;
        for (Enumeration e = compressions.elements(); e.hasMoreElements();) {
            CompressionLevel cl = (CompressionLevel) e.nextElement();
            names[i++] = cl.displayName;
        }

        return names;
    }

    /**
     * These are the strings selectColorDepth and supportsCompression accept.
     */
    public String[] getColorDepthNames() {

        // create the list of color depth names
        String[] names = new String[colorDepths.size()];
        int i = 0;
        for (Enumeration e = colorDepths.elements(); e.hasMoreElements();) {
            ColorDepth c = (ColorDepth) e.nextElement();
            names[i++] = c.displayName;
        }

        return names;
    }

    public String getFixEncodingName() {
        return fixEncoding.displayName;
    }

    public String getCompressionName() {
        return compression.displayName;
    }

    public String getColorDepthName() {
        return colorDepth.displayName;
    }

    /**
     * Outside read-only mode, the depth is looked up by display name and checked against the
     * current level's allowed ids. Example: with comp3 selected, "16 Bit Hicolor" (id 0) is not in
     * compressionIds, so the result is false. An unknown name also gives false.
     */
    public boolean supportsCompression(String colorDepthName) {
        // always true in read-only mode
        if (readOnly) {
            return true;
        }
        else {

            // check the depth against the current compression
            EncodingOption depth = colorDepthByName(colorDepthName);
            if (depth == null) {
                return false;
            }

            // yes?
            for (int i = 0; i < compression.allowedEncodings.length; i++) {
                if (compression.allowedEncodings[i] == depth.id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the read-only flag.
     */
    public boolean isPreset() {
        return readOnly;
    }

    public boolean isLossy() {
        return lossy;
    }

    /**
     * Looks the preset up by display name, then resolves its compression and depth ids. Returns
     * false for an unknown name or unresolvable ids, and true only when compression, depth or
     * lossy actually changed. The mode and fixEncoding are left as they are.
     */
    public boolean selectSpeed(String s) {
        SpeedPreset ns = speedByName(s);
        if (ns == null) {
            return false;
        }

        // adjust compression and depth accordingly!
        CompressionLevel newCompression =
                compressionById(ns.compressionId);
        ColorDepth newColorDepth =
                colorDepthById(ns.colorDepthId);

        if ((newCompression == null) || (newColorDepth == null)) {
            return false;
        }

        // something changed at all?
        if ((compression != newCompression) ||
                (colorDepth != newColorDepth) ||
                (ns.lossy != lossy)) {

            compression = newCompression;
            colorDepth = newColorDepth;
            lossy = ns.lossy;

            return true;
        }

        return false;
    }

    /**
     * Returns false for an unknown name or for the level already selected. Outside read-only mode,
     * a depth the new level does not allow is replaced by the first allowed one: switching from 16
     * bit color to comp1 gives 8 bit, the first entry of compressionIds.
     */
    public boolean selectCompression(String s) {
        CompressionLevel newCompression = compressionByName(s);
        if (newCompression == null) {
            return false;
        }

        if (compression == newCompression) {
            return false;
        }

        compression = newCompression;

        // in non-readonly mode, select an approricate depth as well
        if (!readOnly) {
            // correct depth?
            boolean encodingOK = false;

            for (int i = 0; i < compression.allowedEncodings.length; i++) {
                if (compression.allowedEncodings[i] == colorDepth.id) {
                    encodingOK = true;
                }
            }

            // depth is not ok, select first known
            if (!encodingOK) {
                colorDepth = colorDepthById(compression.allowedEncodings[0]);
            }
        }

        return true;
    }

    /**
     * Accepts any known depth whatever the current compression; supportsCompression is the check
     * for the pair.
     */
    public boolean selectColorDepth(String s) {
        ColorDepth newColorDepth = colorDepthByName(s);
        if (newColorDepth == null) {
            return false;
        }

        if (colorDepth == newColorDepth) {
            return false;
        }

        colorDepth = newColorDepth;

        return true;
    }

    /**
     * Returns whether the flag actually changed.
     */
    public boolean setLossy(boolean l) {
        if (lossy == l) {
            return false;
        }

        lossy = l;

        return true;
    }

    // Helper classes
    protected class EncodingOption {
        /**
         * id is the key for the by-id lookups and for the references held by presets and
         * compression levels. displayName is translated text; shortName is the fixed configuration
         * token.
         */
        public int id;
        public String displayName;
        public String shortName;

        public EncodingOption(int _id, String _displayName, String _shortName) {
            id = _id;
            displayName = _displayName;
            shortName = _shortName;
        }

        public String toString() {
            return new String("name=" + displayName + "(short=" + shortName + ",id=" + id + ")");
        }
    }

    /**
     * Adds nothing to EncodingOption; its own type is what lets modeById cast the lookup result.
     */
    protected class ModeOption extends EncodingOption {
        public ModeOption(int _id, String _displayName, String _shortName) {
            super(_id, _displayName, _shortName);
        }
    }

    /**
     * Bundles the compression id, depth id and lossy flag that selectSpeed applies together.
     */
    protected class SpeedPreset extends EncodingOption {

        // compression id
        public int compressionId;
        public int colorDepthId;
        public boolean lowBandwidth;
        public boolean lossy;

        public SpeedPreset(int _id, String _displayName, String _shortName,
                int _compressionId, int _colorDepthId, boolean _lossy) {

            super(_id, _displayName, _shortName);

            compressionId = _compressionId;
            colorDepthId = _colorDepthId;
            lossy = _lossy;
        }
    }

    /**
     * fixCode is used only by the non-read-only packing and level by both packings.
     * allowedEncodings holds the color depth ids valid with this level, which supportsCompression
     * and selectCompression check.
     */
    protected class CompressionLevel extends EncodingOption {
        public int fixCode;
        public int level;
        public int[] allowedEncodings;
        public boolean fastCompression;
        /**
         * Selects the read-only packing branch in getEncodingTypes and permits lossy in
         * isLossyAllowed when read-only.
         */
        public boolean videoOnly;
        public boolean unused;

        public CompressionLevel(int _id, String _displayName, String _shortName,
                int _fixCode, int _level, int _allowedEncodings[],
                boolean _fastCompression, boolean _videoOnly) {
            super(_id, _displayName, _shortName);
            fixCode = _fixCode;
            level = _level;
            allowedEncodings = _allowedEncodings;
            fastCompression = _fastCompression;
            videoOnly = _videoOnly;
        }
    }

    /**
     * Each depth carries three values for bit 12 and up of the packed code: shift for the normal
     * packing, bitsPerPixel for read-only non-lossy packing and depthBits for read-only lossy
     * packing.
     */
    protected class ColorDepth extends EncodingOption {

        /**
         * Decides isLossyAllowed outside read-only mode.
         */
        public boolean usesPalette;
        int shift;
        int depthBits;
        int bitsPerPixel;

        public ColorDepth(int _id, String _displayName, String _shortName,
                int _shift, int _depthBits, int _bitsPerPixel,
                boolean _usesPalette) {

            super(_id, _displayName, _shortName);

            shift = _shift;
            depthBits = _depthBits;
            bitsPerPixel = _bitsPerPixel;
            usesPalette = _usesPalette;
        }
    }
}
