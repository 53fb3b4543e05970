package app.console;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.io.IOException;

/**
 * Double-buffered remote screen viewer.
 */
public class DoubleBufferedCanvas extends ViewerBase {
    private boolean painted;

    public DoubleBufferedCanvas(Component comp) {
        super(comp);
    }

    /**
     * Lets the updater finish its current work.
     * 
     * @exception IOException
     */
    public void flushUpdates() throws IOException {
        source.waitForUpdate();
    }

    /**
     * Resizes the screen.
     * 
     * @param dim
     *            New screen size.
     */
    public void setPreferredSize(Dimension dim) {
        // The old buffer is released before a new one is made. The new buffer starts blank at the
        // new size.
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

    /**
     * Draws the buffer on this component and wakes up threads waiting for
     * the paint.
     */
    public void paint(Graphics g, boolean isScaled, Dimension bounds) {
        // Waiters are woken even without a buffer, so waitForPaint cannot hang before the first
        // resize.
        if (screenImage != null) { // only once the buffer exists
            paintScreen(g, isScaled, bounds);
        }

        synchronized (this) {
            painted = true;
            notifyAll();
        }
    }

    /**
     * Waits until next frame exposure.
     */
    public void waitForPaint() {
        // The repaint is requested and the flag cleared while holding the lock. paint needs the
        // same lock, so its signal cannot slip in before wait(). Interrupts are ignored, and the
        // loop keeps waiting.
        synchronized (this) {
            component.repaint();
            painted = false;
            while (!painted) {
                try {
                    wait();
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    public void onStateChange(boolean connected) {
    }

    public String toString() {
        return getClass().toString();
    }

}
