/*
 * RfbProtocol subclass that refuses all outgoing traffic. Each overridden write, command, refresh,
 * update and framebuffer method throws an IOException saying the operation is not supported, and
 * runSession only performs version negotiation. Callers have to treat these exceptions as the
 * normal result; ChatDialog's input listener, for example, logs a warning and keeps the typed
 * text.
 */
package app.console;

import java.io.IOException;
import java.io.PrintStream;

class ReadOnlyRfbProtocol extends RfbProtocol {

    ReadOnlyRfbProtocol(ConnectionSettings settings, PrintStream log) {
        super(settings, log);
    }

    void writeUserSetting(String name, String value)
            throws IOException {
        throw new IOException("Operation not supported");
    }

    void sendCommand(byte code, short value)
            throws IOException {
        throw new IOException("Operation not supported");
    }

    void writeByteCommand(byte b)
            throws IOException {
        throw new IOException("Operation not supported");
    }

    void processUpdates()
            throws IOException {
        throw new IOException("Operation not supported");
    }

    void writeClientCutText(String s)
            throws IOException {
        throw new IOException("Operation not supported");
    }

    void writePixelFormat(int bpp, int depth, boolean bigEndian, boolean trueColour,
            int redMax, int greenMax, int blueMax,
            int redShift, int greenShift, int blueShift)
            throws IOException {
        throw new IOException("Operation not supported");
    }

    void waitForUpdate()
            throws IOException {
        throw new IOException("Operation not supported");
    }

    void requestRefresh()
            throws IOException {
        throw new IOException("Operation not supported");
    }

    /**
     * The pointer, mouse sync and keyboard methods are public here and fail in the same way, so
     * console input sent through this object never gets written.
     */
    public void writePointerEvent(boolean absolute, int x, int y, int wheel, int buttonMask)
            throws IOException {
        throw new IOException("Operation not supported");
    }

    public void writeMouseSyncEvent(byte mode)
            throws IOException {
        throw new IOException("Operation not supported");
    }

    public void writeKeyboardEvent(int code)
            throws IOException {
        throw new IOException("Operation not supported");
    }

    protected void runSession()
            throws IOException {
        // The session consists of the version handshake alone; no update loop follows, so
        // runSession returns once negotiation completes.
        negotiateVersion();
    }

    public SessionInfo getFramebuffer()
            throws IOException {
        throw new IOException("Operation not supported");
    }
}
