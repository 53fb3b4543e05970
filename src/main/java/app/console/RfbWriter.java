package app.console;

import java.io.IOException;

public interface RfbWriter {
    void flush();

    boolean isBusy();

    void setBusy(boolean value);

    void writePointerEvent(boolean absolute, int x, int y, int buttonsMask, int modifiers) throws IOException;

    /**
     * Unlike writePointerEvent, this takes the button mask as a byte.
     */
    void writeMouseSyncEvent(byte buttonsMask) throws IOException;

    void writeKeyboardEvent(int keysym) throws IOException;
}
