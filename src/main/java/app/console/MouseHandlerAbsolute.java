package app.console;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.IOException;

/**
 * Double mouse mode: the local pointer position, divided by the view scale,
 * is sent as an absolute position.
 */
public class MouseHandlerAbsolute extends MouseHandlerBase {

    /** Supplies the current scale (x, y) of the view. */
    private PointSupplier scale;

    /** The button mask last sent. */
    private int buttons = 0;

    public MouseHandlerAbsolute(Component component, PointSupplier scale) {
        super(component);
        this.scale = scale;
    }

    /** Absolute mode keeps the sync controls enabled. */
    public boolean isAbsolute() {
        return true;
    }

    /** The mouse-sync hotkey: a fast sync. */
    public void updateCursor() {
        if (handler == null)
            return;
        try {
            handler.writeMouseSyncEvent((byte) 2);
        } catch (IOException e) {
            System.out.println("Could not write mouse sync: " + e.getMessage());
        }
    }

    /** Returns the current button mask. */
    public int getButtonMask() {
        return buttons;
    }

    protected void processMouse(MouseEvent e) {
        switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED:
        case MouseEvent.MOUSE_RELEASED:
            buttons = updateButtonState(e);
            break;
        case MouseEvent.MOUSE_MOVED:
        case MouseEvent.MOUSE_DRAGGED:
            break;
        default:
            // clicks (the mask would toggle again), enter/exit and wheel
            return;
        }
        anchorPoint = e.getPoint();
        if (handler == null)
            return;
        Point2D.Double s = scale.getPoint();
        try {
            handler.writePointerEvent(true, (int) (e.getX() / s.x),
                    (int) (e.getY() / s.y), 0, buttons);
        } catch (IOException ex) {
            System.out.println("Could not write pointer event: " + ex.getMessage());
        }
    }

    public void actionPerformed(ActionEvent e) {
    }
}
