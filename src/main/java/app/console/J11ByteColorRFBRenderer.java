package app.console;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.io.IOException;

/**
 * Byte colour renderer for VMs older than 1.4: the screen image is an
 * ordinary offscreen image of the component.
 */
public class J11ByteColorRFBRenderer extends ByteColorRFBRenderer {

    public J11ByteColorRFBRenderer(Component component) {
        super(component);
    }

    /**
     * Resizes the screen. The old buffer is released before a new, blank one
     * is made.
     */
    public void setPreferredSize(Dimension dim) {
        super.setPreferredSize(dim);
        if (screenImage != null) {
            screenImage.flush();
        }

        if (screenGraphics != null) {
            screenGraphics.dispose();
        }

        screenImage = component.createImage(dim.width, dim.height);
        screenGraphics = screenImage.getGraphics();
    }

    /** This renderer has no smooth scaling, so no readability filter. */
    public void setEnabled(boolean enable) {
    }

    public void paint(Graphics g, boolean isScaled, Dimension bounds) {
        if (screenImage == null)
            return;
        paintScreen(g, isScaled, bounds);
    }

    public void refresh() {
        component.repaint();
    }

    /** Nothing to read: the palettes are fixed. */
    public void readTables() throws IOException {
    }

    public String toString() {
        return getClass().toString();
    }
}
