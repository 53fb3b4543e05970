package app.console;

import java.awt.AWTEvent;
import java.awt.Frame;

/**
 * Frame with mouse events enabled.
 */
class EventFrame extends Frame {

    EventFrame() {
        // Mouse events now reach processMouseEvent even if no MouseListener is registered.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

}
