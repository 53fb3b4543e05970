package app.console;

import java.awt.Dimension;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;

/**
 * Session handler for protocol version 01.00, loaded by ProtocolNegotiator by name. It runs
 * the login on its RfbClientProtocol, then receives the server messages and hands each to the
 * console part that owns it.
 */
public class RFBHandler_01_00 extends ConsoleSession {

  private RfbClientProtocol protocol;
  private boolean allowVideo = true;

  public void initialize(ServerConsolePanelBase console, ConsoleView view, ChatDialog chat,
      TrafficStatus trafficStatus, VideoSettingsFrame videoSettings, MouseHandlerBase absoluteMouseHandler, MouseHandlerBase relativeMouseHandler,
      PrintStream errorStream, ConnectionSettings settings) {
    setup(console, view, chat, trafficStatus, videoSettings, absoluteMouseHandler, relativeMouseHandler, errorStream, settings);
    protocol = new RfbClientProtocol(settings, errorStream);
    protocol.client = this;
    if (socket != null) {
      protocol.setSocket(socket);
      protocol.setServerVersion(serverMajor, serverMinor);
    }
    options = protocol;
    writer = protocol;
    selectRenderer(desiredDepth(), true);
  }

  /**
   * 16 or 8 bits per pixel, from the first real encoding word: its depth field is 0 for 16 bpp,
   * or at most 1 in preset mode.
   */
  int desiredDepth() {
    int[] words = connectionSettings.encoding.getEncodingTypes(allowVideo);
    for (int i = 0; i < words.length; i++) {
      int word = words[i];
      if (word != 0 && word != 127 && word != 255) {
        int depth = (word >> 12) & 0xF;
        return ((word & 0xFF) == 0x80 ? depth <= 1 : depth == 0) ? 16 : 8;
      }
    }
    return 8;
  }

  /**
   * The pixel format goes out before the view gets its size, since a view with an image may
   * ask for the whole screen at once; the receive loop reads the answer only after this.
   */
  protected void handshake() throws IOException {
    protocol.start();
    sendEncodings();
    applySize();
  }

  private void applySize() {
    view.resize(new Dimension(protocol.screenWidth, protocol.screenHeight), true);
  }

  /** Pixel format, encodings and a request for the whole screen. */
  void sendEncodings() throws IOException {
    renderer.sendPixelFormat();
    protocol.writeEncodings(connectionSettings.encoding.getEncodingTypes(allowVideo));
    protocol.requestRefresh();
  }

  /**
   * The encodings changed: the session thread applies them when the current update has ended,
   * so no rectangle is decoded by the wrong renderer.
   */
  void markEncodingsChanged() {
    encodingsChanged = true;
  }

  void applyEncodings() throws IOException {
    encodingsChanged = false;
    selectRenderer(desiredDepth(), true);
    sendEncodings();
  }

  public void setEncodingEnabled(boolean enable) {
    allowVideo = enable;
    encodingsChanged = true;
  }

  protected int readMessageType() throws IOException {
    return protocol.input.readUnsignedByte();
  }

  /**
   * The receive loop: dispatches each server message until the connection ends or the
   * server drops the client. A connection closed by this side ends it quietly.
   */
  protected void handleMessage(int code) {
    try {
      while (dispatch(code)) {
        code = readMessageType();
      }
    } catch (IOException e) {
      if (protocol.isOpen()) throw new UncheckedIOException(e);
    }
  }

  private boolean dispatch(int code) throws IOException {
    RfbInputStream in = protocol.input;
    switch (code) {
      case RfbProtocol.beginUpdate:
        protocol.processUpdates();
        renderer.endUpdate();
        renderer.refresh();
        trafficStatus.countFrame();
        protocol.statistics.updateCount++;
        protocol.waitForUpdate();
        break;
      case RfbProtocol.cutTextIn:
        String text = in.readUTF();
        if (chat != null) chat.appendMessage(text);
        break;
      case 0x98:
        protocol.readVideoSettings();
        if (videoSettings != null) videoSettings.showSettings(protocol.geometry);
        break;
      case 0x99:
        protocol.readScreenSize();
        protocol.statistics.desktopSizeUpdates++;
        applySize();
        protocol.requestRefresh();
        break;
      case 0xA1:
        console.setExclusiveState(in.readUnsignedByte() != 0);
        break;
      case 0xA2:
        int locks = in.readUnsignedByte();
        console.setNumLock((locks & 1) != 0);
        console.setCapsLock((locks & 2) != 0);
        console.setScrollLock((locks & 4) != 0);
        break;
      case 0xA3:
        console.setVideoState(in.readUnsignedByte());
        break;
      case 0xA4:
        console.setWlanQuality(in.readUnsignedByte());
        break;
      case 0x92:
        boolean blank = in.readUnsignedByte() != 0;
        int timeout = in.readInt();
        renderer.setBanner(blank, in.readUTF(), timeout);
        break;
      case RfbProtocol.authResultFail:
        log.println(getProtocolName() + ": " + RfbProtocol.describeFailure(in.readUnsignedByte()));
        return false;
      default:
        throw new IOException(RfbProtocol.describeFailure(RfbProtocol.errorProtocol));
    }
    return true;
  }

  protected void writeKeyCode(int code) throws IOException {
    protocol.writeKeyboardEvent(code);
  }

  /** Switches the KVM port. */
  protected void writeShort(short port) throws IOException {
    protocol.writePortSwitch(port);
  }

  /** A whole keystroke: press, then release. */
  void writeByte(byte b) throws IOException {
    protocol.writeKeyboardEvent(0x8000 | b & 0xFF);
    protocol.writeKeyboardEvent(b & 0xFF);
  }
}
