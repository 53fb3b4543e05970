package app.console;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Protocol variant that runs only version negotiation; every read, write or update call afterwards
 * fails with IOException.
 */
class ReadOnlyRfbProtocol extends RfbProtocol {

    ReadOnlyRfbProtocol(ConnectionSettings settings, PrintStream printstream) {
        super(settings, printstream);
    }

    void authenticateUser(String s, String s1)
            throws IOException {
        throw new IOException("Operation not supported");
    }

    void sendCommand(byte byte0, short word0)
            throws IOException {
        throw new IOException("Operation not supported");
    }

    void writeByteCommand(byte byte0)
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

    void writeUpdateRequest(int i, int j, boolean flag, boolean flag1,
            int k, int l, int i1,
            int j1, int k1, int l1)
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

    public void writePointerEvent(boolean flag, int i, int j, int k, int l)
            throws IOException {
        throw new IOException("Operation not supported");
    }

    public void writeMouseSyncEvent(byte byte0)
            throws IOException {
        throw new IOException("Operation not supported");
    }

    public void writeKeyboardEvent(int i)
            throws IOException {
        throw new IOException("Operation not supported");
    }

    /**
     * The session consists of version negotiation alone; no update loop follows it.
     */
    protected void runSession()
            throws IOException {
        negotiateVersion();
    }

    public SessionInfo getFramebuffer()
            throws IOException {
        throw new IOException("Operation not supported");
    }
}
