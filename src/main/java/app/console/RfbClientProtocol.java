package app.console;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import javax.net.ssl.SSLSocket;

/**
 * The RFB client protocol of version 01.00: login, server init, update requests, the rectangle
 * decoding of one update and the client messages. Every message is written in one block under
 * the output stream's lock, because the AWT thread, the key timer and the session thread write.
 */
class RfbClientProtocol extends RfbProtocol {

  static final int methodSessionId = 1;
  static final int methodPassword = 2;
  static final int methodConnectionSession = 3;

  /** The session handler that owns the renderer this protocol decodes into. */
  RFBHandler_01_00 client;

  int screenWidth, screenHeight;

  /** Update requests the server has not begun to answer; an update answers one. */
  private int pendingRequests;

  RfbClientProtocol(ConnectionSettings settings, PrintStream log) {
    super(settings, log);
  }

  /**
   * Version (unless the negotiator did it), login and server init.
   */
  protected void runSession() throws IOException {
    open = true;
    if (status.length() == 0) {
      status = Messages.translate(socket instanceof SSLSocket ? "SSL" : "Norm");
    }
    negotiateVersion();
    if (input.readUnsignedByte() != authChallenge) {
      throw new IOException(describeFailure(errorProtocol));
    }
    byte[] challenge = new byte[input.readUnsignedByte()];
    input.readFully(challenge);
    synchronized (output) {
      if (options.sessionId != null) {
        output.write(methodSessionId);
        output.writeUTF(options.sessionId);
      } else if (options.username != null && options.password != null) {
        byte[] proof = new byte[32];
        writeMd5Digest(challenge, proof, 0);
        output.write(methodPassword);
        output.writeUTF(options.username);
        output.write(proof);
      } else {
        output.write(methodConnectionSession);
        output.writeUTF(options.connectionSession);
        output.writeUTF(options.connectionId == null ? "" : options.connectionId);
      }
      output.flush();
    }
    int result = input.readUnsignedByte();
    if (result == authResultFail) {
      throw new IOException(describeFailure(input.readUnsignedByte()));
    }
    if (result != authResultOk) {
      throw new IOException(describeFailure(errorProtocol));
    }
    readScreenSize();
    description = input.readUTF();
  }

  void readScreenSize() throws IOException {
    screenWidth = input.readUnsignedShort();
    screenHeight = input.readUnsignedShort();
  }

  /**
   * Reads the rectangles of one update up to its end message.
   */
  void processUpdates() throws IOException {
    synchronized (output) {
      if (pendingRequests > 0) pendingRequests--;
    }
    int type;
    while ((type = input.readUnsignedByte()) != endUpdate) {
      if (type != chunkUpdate) {
        throw new IOException(describeFailure(errorProtocol));
      }
      int x = input.readUnsignedShort();
      int y = input.readUnsignedShort();
      int w = input.readUnsignedShort();
      int h = input.readUnsignedShort();
      int encoding = input.readUnsignedByte();
      statistics.rectCount++;
      ScreenRenderer renderer = client.renderer;
      switch (encoding) {
        case encodingRaw:
          statistics.rawRects++;
          renderer.decodeRawRect(x, y, w, h, false);
          break;
        case encodingCopyRect:
          statistics.copyRects++;
          int srcX = input.readUnsignedShort();
          int srcY = input.readUnsignedShort();
          renderer.copyRect(srcX, srcY, x, y, w, h);
          break;
        case encodingRre:
          renderer.decodeFillRect(x, y, w, h, false);
          break;
        case encodingHextile:
          statistics.hextileRects++;
          renderer.decodeHextile(x, y, w, h, false);
          break;
        case encodingZlib:
          statistics.zlibRects++;
          renderer.fillRectSolid(x, y, w, h);
          break;
        case encodingTight:
          statistics.zlibRects++;
          if (!(renderer instanceof ByteColorRFBRenderer)) {
            throw new IOException(describeFailure(errorProtocol));
          }
          ((ByteColorRFBRenderer) renderer).decodeTight(x, y, w, h);
          break;
        case encodingZrle:
          statistics.zrleRects++;
          renderer.drawPattern(0, x, y, w, h);
          break;
        case encodingJpeg:
          renderer.decodeJpeg(x, y, w, h);
          break;
        default:
          throw new IOException(describeFailure(errorProtocol));
      }
    }
  }

  /** Reads the 12 video-settings values. */
  void readVideoSettings() throws IOException {
    geometry.brightness = input.readUnsignedShort();
    geometry.contrastRed = input.readUnsignedShort();
    geometry.contrastGreen = input.readUnsignedShort();
    geometry.contrastBlue = input.readUnsignedShort();
    geometry.clock = input.readUnsignedShort();
    geometry.phase = input.readUnsignedShort();
    geometry.horizontalOffset = input.readUnsignedShort();
    geometry.verticalOffset = input.readUnsignedShort();
    geometry.maxVerticalOffset = input.readUnsignedShort();
    geometry.horizontalResolution = input.readUnsignedShort();
    geometry.verticalResolution = input.readUnsignedShort();
    geometry.refreshRate = input.readUnsignedShort();
  }

  private void writeFrameRequest(boolean incremental) throws IOException {
    synchronized (output) {
      pendingRequests++;
      output.write(beginUpdate);
      output.write(incremental ? 1 : 0);
      output.writeUInt16(0);
      output.writeUInt16(0);
      output.writeUInt16(screenWidth);
      output.writeUInt16(screenHeight);
      output.flush();
    }
  }

  /** A view may ask before the connection is up or after it closed: then there is none to ask. */
  void requestRefresh() throws IOException {
    if (isOpen()) writeFrameRequest(false);
  }

  /**
   * After an update, once no requested update is still to come: a changed encoding applies the
   * new encodings and asks for the whole screen, otherwise the next incremental update is
   * requested. The lock keeps any other request out until the new pixel format has gone.
   */
  void waitForUpdate() throws IOException {
    synchronized (output) {
      if (pendingRequests > 0) return;
      if (client.encodingsChanged) {
        client.applyEncodings();
      } else {
        writeFrameRequest(true);
      }
    }
  }

  void writeEncodings(int[] encodings) throws IOException {
    synchronized (output) {
      output.write(encodingList);
      output.write(encodings.length);
      for (int i = 0; i < encodings.length; i++) {
        output.writeUInt32(encodings[i]);
      }
      output.flush();
    }
  }

  /** The pixel format message. */
  void writePixelFormat(int bpp, int depth, boolean bigEndian, boolean trueColour,
      int redMax, int greenMax, int blueMax, int redShift, int greenShift, int blueShift)
      throws IOException {
    synchronized (output) {
      output.write(formatType);
      output.write(bpp);
      output.write(depth);
      output.write(bigEndian ? 1 : 0);
      output.write(trueColour ? 1 : 0);
      output.writeUInt16(redMax);
      output.writeUInt16(greenMax);
      output.writeUInt16(blueMax);
      output.write(redShift);
      output.write(greenShift);
      output.write(blueShift);
      output.flush();
    }
  }

  /** Stores a preference of the user on the device. */
  void writeUserSetting(String name, String value) throws IOException {
    synchronized (output) {
      output.write(0x91);
      output.writeUTF(name);
      output.writeUTF(value);
      output.flush();
    }
  }

  void sendCommand(byte code, short value) throws IOException {
    synchronized (output) {
      output.write(0x89);
      output.write(code);
      output.writeUInt16(value);
      output.flush();
    }
  }

  void writeByteCommand(byte b) throws IOException {
    synchronized (output) {
      output.write(0x90);
      output.write(b);
      output.flush();
    }
  }

  void writeClientCutText(String s) throws IOException {
    synchronized (output) {
      output.write(cutTextOut);
      output.writeUTF(s);
      output.flush();
    }
  }

  void writePortSwitch(int port) throws IOException {
    synchronized (output) {
      output.write(portDefault);
      output.writeUInt16(port);
      output.flush();
    }
  }

  SessionInfo getFramebuffer() throws IOException {
    throw new IOException("Operation not supported");
  }

  /** Bit 15 set is a press, the low 15 bits are the key number. */
  public void writeKeyboardEvent(int code) throws IOException {
    if (viewOnly) return;
    synchronized (output) {
      output.write((code & 0x8000) != 0 ? keyPress : keyRelease);
      output.writeUInt16(code & 0x7FFF);
      output.flush();
    }
  }

  public void writeMouseSyncEvent(byte mode) throws IOException {
    synchronized (output) {
      output.write(0x87);
      output.write(mode);
      output.flush();
    }
  }

  public void writePointerEvent(boolean absolute, int x, int y, int wheel, int buttonMask) throws IOException {
    if (viewOnly) return;
    synchronized (output) {
      output.write(pointerMove);
      output.write(absolute ? 1 : 0);
      output.writeUInt16(x);
      output.writeUInt16(y);
      output.writeUInt16(wheel);
      output.writeUInt16(buttonMask);
      output.flush();
    }
  }
}
