package app.console;

import java.io.IOException;

public interface RfbWriter {
    void close();

    boolean isOpen();

    void setViewOnly(boolean value);

    void writePointerEvent(boolean absolute, int x, int y, int wheel, int buttonMask) throws IOException;

    /**
     * Asks for a mouse sync: mode 1 is the intelligent sync, 2 the fast sync.
     */
    void writeMouseSyncEvent(byte mode) throws IOException;

    void writeKeyboardEvent(int code) throws IOException;
}
