package app.console;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;

/**
 * Single mouse mode: a click into the view grabs the local pointer. While
 * grabbed, the local cursor is hidden, every movement is sent as a relative
 * move and the pointer is put back in the centre of the visible view. The
 * mouse-sync hotkey (or losing the window) releases the grab.
 */
public class MouseHandlerRelative extends MouseHandlerBase {

    /** Supplies the current scale (x, y) of the view. */
    private PointSupplier scale;

    private CursorManager cursorManager;

    private PrintStream logStream;

    /** The release hotkey, as shown to the user. */
    private String hotkeyText;

    /** Moves the local pointer back to the centre. */
    private Robot robot;

    private Cursor hiddenCursor = null;

    private boolean grabbed = false;

    /** Set by the press that grabs the pointer, so its release is not sent. */
    private boolean swallowRelease = false;

    /** The button mask last sent. */
    private int buttons = 0;

    /** Where the pointer was last put, in view coordinates. */
    private Point centre = new Point(0, 0);

    /** Fractions of remote pixels not yet sent (the view may be scaled). */
    private double restX = 0;
    private double restY = 0;

    public MouseHandlerRelative(Component component, PointSupplier scale,
            CursorManager cursorManager, PrintStream logStream,
            String hotkeyText) throws AWTException {
        super(component);
        this.scale = scale;
        this.cursorManager = cursorManager;
        this.logStream = logStream;
        this.hotkeyText = hotkeyText;
        // throws AWTException (headless) or SecurityException (untrusted)
        robot = new Robot();
    }

    /** Relative mode disables the sync controls. */
    public boolean isAbsolute() {
        return false;
    }

    /** Returns the current button mask. */
    public int getButtonMask() {
        return buttons;
    }

    /**
     * Releases the grab and restores the local cursor. Called by the
     * mouse-sync hotkey and when the window loses the focus.
     */
    public void updateCursor() {
        if (grabbed) {
            grabbed = false;
            // buttons still held are released on the remote side
            if (buttons != 0) {
                buttons = 0;
                resetButtons();
                sendMove(0, 0);
            }
            logStream.println(Messages.translate("Mouse released"));
        }
        CursorEntry current = cursorManager.getCurrent();
        component.setCursor(current != null ? current.cursor : Cursor.getDefaultCursor());
    }

    protected void processMouse(MouseEvent e) {
        int id = e.getID();
        if (!grabbed) {
            // the first press grabs the pointer; it is not sent
            if (id == MouseEvent.MOUSE_PRESSED) {
                grab();
                swallowRelease = true;
            } else if (id == MouseEvent.MOUSE_RELEASED) {
                swallowRelease = false;
            }
            return;
        }
        switch (id) {
        case MouseEvent.MOUSE_PRESSED:
        case MouseEvent.MOUSE_RELEASED:
            if (id == MouseEvent.MOUSE_RELEASED && swallowRelease) {
                swallowRelease = false;
                return;
            }
            buttons = updateButtonState(e);
            anchorPoint = e.getPoint();
            sendMove(0, 0);
            break;
        case MouseEvent.MOUSE_MOVED:
        case MouseEvent.MOUSE_DRAGGED:
            int dx = e.getX() - centre.x;
            int dy = e.getY() - centre.y;
            // the event caused by putting the pointer back
            if (dx == 0 && dy == 0)
                return;
            anchorPoint = e.getPoint();
            sendMove(dx, dy);
            recentre();
            break;
        case MouseEvent.MOUSE_EXITED:
            recentre();
            break;
        default:
            // clicks (the mask would toggle again), enter and wheel
            break;
        }
    }

    public void actionPerformed(ActionEvent e) {
    }

    private void grab() {
        grabbed = true;
        restX = 0;
        restY = 0;
        component.setCursor(getHiddenCursor());
        recentre();
        logStream.println(MessageFormat.format(
                Messages.translate("Mouse captured, press {0} to release it"),
                new Object[] { hotkeyText }));
    }

    /** Sends a relative move (view pixels) with the current button mask. */
    private void sendMove(int dx, int dy) {
        Point2D.Double s = scale.getPoint();
        restX += dx / s.x;
        restY += dy / s.y;
        int mx = (int) restX;
        int my = (int) restY;
        restX -= mx;
        restY -= my;
        if (handler == null)
            return;
        try {
            handler.writePointerEvent(false, mx, my, 0, buttons);
        } catch (IOException ex) {
            System.out.println("Could not write pointer event: " + ex.getMessage());
        }
    }

    /** Puts the local pointer in the centre of the visible part of the view. */
    private void recentre() {
        if (!component.isShowing())
            return;
        centre = visibleCentre();
        Point origin = component.getLocationOnScreen();
        robot.mouseMove(origin.x + centre.x, origin.y + centre.y);
    }

    /**
     * The centre of the part of the view that its containers (for example a
     * scroll pane) leave visible, in view coordinates.
     */
    private Point visibleCentre() {
        Rectangle r = new Rectangle(0, 0, component.getWidth(), component.getHeight());
        int x = 0;
        int y = 0;
        Component c = component;
        while (!(c instanceof Window) && c.getParent() != null) {
            x += c.getX();
            y += c.getY();
            Container parent = c.getParent();
            r = r.intersection(new Rectangle(-x, -y, parent.getWidth(), parent.getHeight()));
            c = parent;
        }
        if (r.width <= 0 || r.height <= 0)
            return new Point(component.getWidth() / 2, component.getHeight() / 2);
        return new Point(r.x + r.width / 2, r.y + r.height / 2);
    }

    private Cursor getHiddenCursor() {
        if (hiddenCursor == null) {
            try {
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                Dimension d = toolkit.getBestCursorSize(1, 1);
                if (d.width > 0 && d.height > 0) {
                    BufferedImage blank = new BufferedImage(d.width, d.height,
                            BufferedImage.TYPE_INT_ARGB);
                    hiddenCursor = toolkit.createCustomCursor(blank, new Point(0, 0), "hidden");
                }
            } catch (Exception e) {
                // no custom cursors: the cursor stays visible
            }
        }
        return hiddenCursor != null ? hiddenCursor : component.getCursor();
    }
}
