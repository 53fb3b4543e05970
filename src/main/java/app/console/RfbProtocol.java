/*
 * Implements the client side of a remote framebuffer session: shared message and option constants,
 * the socket with its counted streams, the version handshake and status text lookups.
 * Message-level work is left to abstract methods a subclass supplies. start fixes the order of a
 * session. It logs the profile, builds the streams on the given or a newly opened socket, applies
 * a 20 second read timeout, runs the subclass's runSession, then clears the timeout.
 * negotiateVersion sends a fixed preamble, checks the server's 16-byte version line and echoes the
 * parsed version back.
 */
package app.console;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.text.MessageFormat;

public abstract class RfbProtocol extends ConnectionManager
  implements RfbWriter
{

  private final boolean verbose = false;
  private final static boolean debug = true;

  /**
   * Security type codes; securityInvalid is 0 and the others are distinct.
   */
  static final int    securityNone = 1;
  static final int    securityVnc  = 2;
  static final int    securityRa2  = 3;
  static final int    securityTight= 7;
  static final int    securityUltra= 9;
  static final int    securityInvalid   = 0;

  /**
   * errorServer and errorProtocol equal the describeFailure codes that map to the unexpected
   * server error and protocol error texts.
   */
  static final int    errorServer = 0x10;
  static final int    errorProtocol = 0x12;

  /**
   * beginUpdate and endUpdate carry the same values, 32 and 33, as frameStart and frameEnd below.
   */
  static final int    beginUpdate   = 0x20;
  static final int    endUpdate     = 0x21;
  static final int    chunkUpdate       = 0x22;

  /**
   * Sent by sendClientVersion, and equal to the ten bytes readServerVersion requires at positions
   * 0 to 9.
   */
  final String protocolPrefix = "e-RIC RFB ";

  static final int    formatType      = 3;
  /**
   * Client message codes run from 0x80 to 0x86 and then 0x88; 0x87 has no name in this group.
   */
  static final int    keyPress        = 0x80;
  static final int    keyRelease      = 0x81;
  static final int    pointerMove     = 0x82;
  static final int    pointerButton = 0x83;
  static final int    pointerWheel      = 0x84;

  static final int    cutTextIn       = 0x85;
  static final int    cutTextOut      = 0x86;

  static final int    encodingList        = 0x88;

  /**
   * Encoding numbers; encodingJpeg further down is 7, one past encodingZrle.
   */
  static final int    encodingRaw         =   0;
  static final int    encodingCopyRect    =   1;
  static final int    encodingRre         =   2;
  static final int    encodingHextile     =   3;

  static final int    encodingZlib        =   4;
  static final int    encodingTight       =   5;

  static final int        encodingZrle        =  6;

  static final int    encodingCursor      = 19;

  static final int  frameStart            = 32;
  static final int  frameEnd              = 33;

  /**
   * flagPressed through flagLast (128 to 136) hold the same values as keyPress through
   * encodingList. flagSync takes cutTextOut's 134, and flagSpare takes 135, which is unnamed
   * there.
   */
  static final int    flagPressed       = 128;
  static final int    flagReleased      = 129;
  static final int    flagMoved         = 130;
  static final int    flagWheel         = 131;
  static final int    flagButton        = 132;
  static final int    flagCut           = 133;
  static final int    flagSync          = 134;
  static final int    flagSpare         = 135;
  static final int    flagLast          = 136;
  /**
   * Authentication replies occupy 0x93 to 0x97.
   */
  static final int    authResultOk      = 0x93;
  static final int    authResultFail    = 0x94;
  static final int    authResultTooMany = 0x95;
  static final int    authChallenge     = 0x96;
  static final int    authDone          = 0x97;

  static final int    sizeSmall       =  8;
  static final int    sizeMedium      = 17;
  static final int    sizeLarge   = 137;
  static final int    sizeHuge        = 144;

  static final int    sizeFull      = 145;
  static final int    sizeFlat        = 146;
  static final int    sizeWide        = 152;
  static final int    sizeTall        = 153;

  final static byte byteOne=1;
  final static byte  byteTwo=2;

  /**
   * portAlt2 repeats portAlt's 0xA1 and portSsl2 is defined as portSsl, so neither pair can be
   * told apart by value.
   */
  static final int	portDefault=0x00A0;
  static final int    portAlt=0x00A1;
  static final int    portAlt2=0x00A1;

  static final int    portSsl=0x00A2;
  static final int    portSsl2= portSsl;
  static final int    portProxy=0x00A3;
  static final int    portTunnel=0x00A4;

  static final byte zeroByte=0;
  public final static byte oneByte=1;
  static final byte zeroFlag=0;
  static final byte oneFlag=1;
  static final byte twoFlag=2;

  final static int levelOne=1;
  final static int levelTwo=2;
  final static int levelThree=3;
  final static int levelFour=4;
  final static int levelFive=5;
  final static int levelSix=6;
  final static int levelSeven=7;
  final static int levelEight=8;
  final static int bitSixteen=0x10;
  final static int bitSeventeen=0x11;
  final static int bitEighteen=0x12;
  final static int bitNineteen=0x13;
  final static int bitTwenty=0x14;
  final static int bitTwentyOne=0x15;

  final static int optionOne=0x01;
  final static int optionTwo=0x02;
  final static int optionFour=0x04;
  final static int optionSixteen=0x10;

  final static int modeOne=0x01;
  final static int modeTwo=0x02;
  final static int modeFour=0x04;
  final static int modeEight=0x08;

  final static int depthFour=0x04;
  final static int depthThree=0x03;

  final static int noneValue=0;
  final static int oneValue=1;
  final static int twoValue=2;
  final static int threeValue=3;

  /**
   * flagOne and flagOneAlt are both 1.
   */
  static final int flagOne      = 0x01;
  static final int flagZero       = 0x00;
  static final int flagOneAlt     = 0x01;
  static final int flagTwo        = 0x02;

  static final String encodingAutoName        = "auto";
  static final String qualityVideoHiName        = "videohi";
  static final String qualityVideoName  = "video";
  static final String colorDepthName    = "color_16bpp";

  static final int    byteMaskValue     = 255;
  static final int    typeZero          = 0;
  static final int    typeOne           = 1;
  static final int    typeTwo           = 2;
  static final int    typeFour          = 4;
  static final int    typeFive          = 5;
  static final int    typeSix           = 6;
  static final int    encodingJpeg      = 7;
  static final int    typeNine          = 9;
  static final int    typeTen           = 10;
  static final int    typeEleven        = 11;
  static final int    typeTwelve        = 12;
  static final int    extendedType      = 128;
  static final int    extendedTypeNext  = 129;
  static final int    highBit           = 128;
  static final int    lowSevenBits      = 127;
  static final int    fullByteMask      = 255;
  static final int    shiftEight        = 8;
  /**
   * maskBits8to11 and maskBits12to15 pair with shiftEight and shiftTwelve to isolate one hex
   * digit; for example, (0xA5C & 0xF00) >> 8 is 0xA. valueBit16 and valueBit17 equal 1 << 16 and 1
   * << 17.
   */
  static final int    maskBits8to11     = 0xF00;
  static final int    shiftTwelve       = 12;
  static final int    maskBits12to15    = 0xF000;
  static final int    shiftSixteen      = 16;
  static final int    valueBit16        = 0x10000;
  static final int    shiftSeventeen    = 17;
  static final int    valueBit17        = 0x20000;
  static final int    stateFlagOne      = 1;
  static final int    stateFlagTwo      = 2;
  static final int    stateFlagFour     = 4;
  static final int    eventFlagOne      = 1;
  static final int    eventFlagTwo      = 2;
  static final int    eventFlagFour     = 4;
  static final int    eventFlagEight    = 8;
  static final int    eventFlagSixteen  = 16;
  static final int    lengthThree       = 3;
  static final int    lengthSeven       = 7;
  static final int    lengthEight       = 8;
  static final int    lengthEightAlt    = 8;
  static final int    lengthTen         = 10;
  static final int    lengthEleven      = 11;
  static final int    lengthTwelve      = 12;
  static final int    lengthThirteen    = 13;
  static final int    lengthFifteen     = 15;
  static final int    lengthFifteenAlt  = 15;
  static final int    selectZero        = 0;
  static final int    selectOne         = 1;
  static final int    selectTwo         = 2;
  static final int    blockTwelve       = 12;
  /**
   * Equals the starting push-back capacity of RfbInputStream.
   */
  static final int    blockSize64k      = 65536;
  static final int    stepOne           = 1;
  static final int    stepTwo           = 2;
  static final int    stepThree         = 3;
  static final int    stepFour          = 4;
  static final int    unitEight         = 8;
  static final int    unitEightAlt      = 8;
  static final int    unitSixteen       = 16;
  static final int    unitTwelve        = 12;
  /**
   * 127 is the largest signed byte value and 128 the number of non-negative byte values.
   */
  static final int    signedByteMax     = 127;
  static final int    signedByteRange   = 128;
  static final int    offsetZero        = 0;
  static final int    offsetZeroAlt     = 0;
  static final int    offsetFour        = 4;
  static final int    offsetEight       = 8;
  static final int    kindZero          = 0;
  static final int    kindOne           = 1;
  static final int    kindTwo           = 2;
  static final int    kindThree         = 3;
  static final int    kindFour          = 4;
  static final int    kindFive          = 5;
  static final int    kindSix           = 6;
  static final int    kindSeven         = 7;
  static final int    kindEight         = 8;
  static final int    kindNine          = 9;
  static final int    kindTen           = 10;
  static final int    kindEleven        = 11;
  static final int    kindTwelve        = 12;
  static final int    kindThirteen      = 13;
  static final int    switchOff         = 0;
  static final int    switchOn          = 1;
  static final byte   byteCodeOne       = 1;
  static final byte   byteCodeTwo       = 2;
  static final byte   byteTypeOne       = 1;
  static final byte   byteTypeTwo       = 2;
  static final byte   byteStateZero     = 0;
  static final byte   byteStateOne      = 1;
  static final byte   byteLevelZero     = 0;
  static final byte   byteLevelOne      = 1;
  static final byte   byteLevelTwo      = 2;
  static final byte   byteSixteen       = 16;
  static final byte   byteSixteenAlt    = 16;
  static final int    commandOne        = 1;
  static final int    commandTwo        = 2;
  static final int    commandThree      = 3;
  static final int    commandFour       = 4;
  static final int    commandFive       = 5;
  static final int    commandSix        = 6;
  static final int    commandSeven      = 7;
  static final int    commandEight      = 8;
  static final int    commandNine       = 9;
  static final int    commandTen        = 10;
  static final int    commandEleven     = 11;
  static final int    commandTwelve     = 12;
  static final int    resultOne         = 1;
  static final int    resultTwo         = 2;
  static final int    resultThree       = 3;
  static final int    resultFour        = 4;
  static final int    phaseZero         = 0;
  static final int    phaseOne          = 1;
  static final int    phaseTwo          = 2;
  static final int    phaseThree        = 3;
  static final int    phaseFour         = 4;
  static final int    channelZero       = 0;
  static final int    channelOne        = 1;
  static final int    channelTwo        = 2;
  static final int    channelThree      = 3;
  static final int    channelFour       = 4;
  static final int    channelFive       = 5;
  static final int    channelSix        = 6;
  static final int    channelSeven      = 7;

  /**
   * Receives the profile log, start's messages and close's stack traces; hexDump writes to
   * System.out instead.
   */
  protected PrintStream logStream;
  /**
   * Starts false and is cleared again by close; isOpen reports it.
   */
  protected boolean open;

  protected boolean viewOnly;
  protected Socket socket;

  /**
   * The unbuffered socket stream; bytes already pulled into the 32 KiB buffer or the push-back
   * array are not seen through it.
   */
  public InputStream rawInput;
  /**
   * After setupStreams, input, reader and bufferedInput are one object, as are output and writer,
   * so counts and push-back are shared whichever name is used.
   */
  public RfbInputStream input;
  public RfbOutputStream output;

  RfbInputStream reader;
  RfbInputStream bufferedInput;
  RfbOutputStream writer;

  String description;

  /**
   * -1 means not yet known; negotiateVersion runs the handshake only while either part is -1.
   */
  int serverMajor = -1;
  int serverMinor = -1;

  /**
   * setDisplayRect only stores into it.
   */
  StatsCounters geometry= new StatsCounters();

  StatsCounters statistics = new StatsCounters();

  int updateCount;

  int cursorX, cursorY, buttonMask;


  /**
   * Stores o in the inherited options field, which readServerVersion and start read; the stream
   * fields stay null until setupStreams.
   */
  RfbProtocol(ConnectionSettings o, PrintStream ps) {
    super(o, ps, "RFB");
    this.options = o;
    this.logStream=ps;
    this.open = false;
  }

  public boolean isOpen() {
    return open;
  }

  public void setViewOnly(boolean b) {
    this.viewOnly = b;
  }

  /**
   * A socket set here before start is used as is; otherwise setupStreams opens one.
   */
  void setSocket(Socket s) {
    this.socket = s;
  }

  /**
   * Setting both parts to non-negative values makes negotiateVersion skip the whole exchange,
   * preamble included.
   */
  void setServerVersion(int major, int minor) {
    this.serverMajor = major;
    this.serverMinor = minor;
  }

  void setupStreams() throws IOException {

    if (socket == null)  socket = openConnection();

    output = new RfbOutputStream(socket.getOutputStream());
    writer= output;

    rawInput = socket.getInputStream();
    // Input gets two layers: a 32 KiB BufferedInputStream that batches socket reads, then
    // RfbInputStream for push-back and counting.
    input=new RfbInputStream(new BufferedInputStream(rawInput, 32*1024));
    reader=input;
    bufferedInput=input;
  }

  /**
   * Sends an 11-byte preamble before any version exchange. The copy length comes from preamble, so
   * the source string must be at least 11 bytes or arraycopy throws.
   */
  void sendAuthHeader() throws IOException {
    /* send the authentication preamble */
    byte[] preamble = new byte[11];

    byte[] text = "e-RIC AUTH=".getBytes("ISO-8859-1");
    System.arraycopy(text, 0, preamble, 0, preamble.length);

    this.writer.write(preamble);
    this.writer.flush();
  }

  void readServerVersion() throws IOException {
    // Needs exactly 16 bytes: the ten-byte prefix, two digits, a dot, two digits and a newline.
    // readFully throws EOFException if the stream ends first, and any mismatch throws IOException
    // naming options.host.
    byte[] data = new byte[16];
    reader.readFully(data);

    if (!
        (
            data[0]==101   //e
            &&   data[1]==45  // "-"
            &&   data[2]==82   // R
            &&   data[3]==73    //I
            &&   data[4]==67   // C
            &&   data[5]==32  // blank
            &&   data[6]==82   // R
            &&   data[7]==70  // F
            &&   data[8]==66  // B
            &&   data[9]==32  // blank
            &&   data[10]>=48 //0
            &&   data[10]<=57 // 9
            &&   data[11]>=48 //0
            &&   data[11]<=57 // 9
            &&   data[12]==46 // .
            &&   data[13]>=48 //0
            &&   data[13]<=57 // 9
            &&   data[14]>=48 //0
            &&   data[14]<=57 // 9
            &&   data[15]==10
        )
    )
      throw new IOException(MessageFormat.format(
          Messages.translate("Host {0} hasn't a valid server version (protocol error)"),
          options.host));
    else {
      // The digits are ASCII, so subtracting 48 gives each one's value; a line ending in 03.08
      // yields major 3 and minor 8.
      serverMajor=(data[10]-48)*10+(data[11]-48);
      serverMinor=(data[13]-48)*10+(data[14]-48);
    }
  }

  void sendClientVersion() throws IOException {
    // Echoes the server's version back with each part padded to two digits: major 3 and minor 8 go
    // out as 03.08 after protocolPrefix.
    String major= serverMajor+"";

    if (serverMajor<10)
      major = "0" + major;


    String minor= serverMinor+"";

    if (serverMinor<10)
      minor = "0" + minor;

    // String.getBytes uses the platform default charset; the prefix, digits, dot and newline are
    // all ASCII.
    byte[] version = (protocolPrefix + major + "." + minor + "\n").getBytes();
    this.writer.write(version);
    this.writer.flush();
  }


  /**
   * The preamble is flushed before the server's line is read, so it has left the socket before the
   * client blocks waiting for the reply.
   */
  void negotiateVersion() throws IOException {
    if (serverMinor == -1 ||serverMajor == -1) {
      sendAuthHeader();
      readServerVersion();
      sendClientVersion();
    }
  }


  abstract void writeUserSetting(String name, String value)
  throws IOException;

  abstract protected void runSession() throws IOException;

  public void start() throws IOException {
    logStream.println(Messages.translate("RFB: construct RFB with the following profile") +
        ": " + options);

    // describeInputError returns an empty string for unlisted codes, so nothing is logged for
    // them.
    String inputError = describeInputError(options.inputErrorCode);
    if (inputError.length() > 0) logStream.println("RFB: " + inputError);

    // rfb connection setup
    setupStreams();


    // read timeout of 20s while the session is being set up
    this.socket.setSoTimeout(20000);

    // The 20 second timeout covers all of runSession, and the reset below runs only if runSession
    // returns normally.
    runSession();

    // reset the read timeout
    this.socket.setSoTimeout(0);

  }

  /**
   * Unlisted codes, including 0 and 0x09 to 0x0F, return an empty string; 0x10 to 0x15 are listed
   * out of order, with 0x15 first.
   */
  public static String describeFailure(int value) {
    switch(value) {
      case 0x01:
        return Messages.translate("no permission");
      case 0x02:
        return Messages.translate("exclusive access active");
      case 0x03:
        return Messages.translate("manually rejected");
      case 0x04:
        return Messages.translate("server password disabled");
      case 0x05:
        return Messages.translate("loopback connection is senseless");
      case 0x06:
        return Messages.translate("authentication failed");
      case 0x07:
        return Messages.translate("access to this kvm port denied");
      case 0x08:
        return Messages.translate("too many clients active simultaneously");

      case 0x15:
        return Messages.translate("unable to establish SSL connection");
      case 0x10:
        return Messages.translate("unexpected server error");
      case 0x11:
        return Messages.translate("bad protocol version");
      case 0x12:
        return Messages.translate("protocol error");
      case 0x13:
        return Messages.translate("internal server error");
      case 0x14:
        return Messages.translate("wrong replay parameters");
    }
    return "";
  }

  public static String describeInputError(int value) {
    switch(value) {
      case 1:
        return Messages.translate("no input events possible");
      case 2:
        return Messages.translate("missed input event");
      case 3:
        return Messages.translate("missed session event");
      case 4:
        return Messages.translate("missed other event");
    }
    return "";
  }


  /**
   * Stores the rectangle in geometry only; nothing is written to the socket.
   */
  public void setDisplayRect(int x, int y, int w, int h) {
    geometry.x =x;
      geometry.y=y;
      geometry.width=w;
      geometry.height=h;
  }

  /**
   * Reports the inherited secure field, not open, which isOpen reports.
   */
  public boolean isSecure() {
    return secure;
  }

  public String getStatusText() {
    return status;
  }

  /**
   * Closes the socket, and clears open whether or not close succeeds. Requires a socket to
   * be set, otherwise it throws NullPointerException. Close errors are printed to logStream.
   */
  public void close() {
    try {
      socket.close();
    }
    catch (IOException ex)
    {
      ex.printStackTrace(logStream);
    }

      open = false;
  }

  /**
   * Starts a new line before byte 0 and after every lineLength bytes, so the output begins with an
   * empty line. Integer.toHexString sign-extends negative bytes, so 0xFE prints as FFFFFFFE. A
   * lineLength of 0 throws ArithmeticException from the modulo.
   */
  protected void hexDump(byte[] data,int length,int lineLength) {
    for (int i = 0; i < length; i++) {
            if (i%lineLength == 0) System.out.println("");
      System.out.print(Integer.toHexString(data[i]).toUpperCase()+" ");
    }
    System.out.println("");
  }

  abstract void sendCommand(byte code, short value) throws IOException;

  /**
   * Takes the pixel layout as bits per pixel, depth, byte order, colour mode, three channel maxima
   * and three channel shifts, in that order.
   */
  abstract void writePixelFormat(int bpp,int depth, boolean bigEndian, boolean trueColour, int redMax, int greenMax, int blueMax, int redShift, int greenShift, int blueShift)   throws IOException;

  abstract void waitForUpdate()  throws IOException;

 abstract void writeByteCommand(byte b) throws IOException;

  // reads an integer of up to three bytes, 7 bits per byte while the high bit is set
  int readPackedInt() throws IOException {
    // The first two bytes give 7 bits each and the third gives all 8 bits at shift 14, so the
    // largest value is 4194303. Example: 0x85 then 0x01 gives 5 | (1 << 7) = 133, and a single
    // 0x05 gives 5.
    int result = reader.readUnsignedByte();
    int b = result & 0x7F;
    if ((result & 0x80)!= 0)  {
      result = reader.readUnsignedByte();
      b |= (result&0x7F) << 7;
      if ((result & 0x80) != 0) {
        result = reader.readUnsignedByte();
        b |= (result &0xFF) << 14;
      }
    }
    return b;
  }

  abstract void processUpdates()  throws IOException;


   abstract void writeClientCutText(String s)  throws IOException;


  abstract SessionInfo getFramebuffer() throws IOException;

  /** Requests the whole screen again (a non-incremental update request). */
  abstract void requestRefresh() throws IOException;



  public abstract void writeKeyboardEvent(int code) throws IOException;

  public abstract void writeMouseSyncEvent(byte mode) throws IOException;

  public abstract void writePointerEvent(boolean absolute, int x, int y,
      int wheel, int buttonMask)
  throws IOException;

}
