/*
 * Keeps the remote screen in a VolatileImage and copies it to the component on paint. Each paint
 * validates the image first. When validation reports contents lost or a changed configuration, the
 * image is filled black and the source is asked for the whole screen, and painting repeats while
 * the contents stay lost. A new image from setPreferredSize is also followed by a whole-screen
 * request at its first good paint. Scaled painting uses bilinear interpolation only while
 * setEnabled(true) holds and no ImagingOpException has occurred.
 */
package app.console;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.ImagingOpException;
import java.awt.image.VolatileImage;
import java.io.IOException;

/**
 * Byte colour renderer for Java 1.4 and later: the screen image is a VolatileImage.
 */
public class J14ByteColorRFBRenderer extends ByteColorRFBRenderer
{

    private VolatileImage offscreenImage;
    /**
     * Shared by all instances; it is only read.
     */
    static RenderingHints renderingHints = new RenderingHints(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    private boolean hintsEnabled;
    private boolean active;
    private boolean firstFrame;

    public J14ByteColorRFBRenderer(Component component)
    {
        super(component);
        hintsEnabled = true;
        active = false;
        // A new renderer has no picture yet, so its first paint asks for the whole screen.
        firstFrame = true;
        // otherwise Tab never reaches the host
        component.setFocusTraversalKeysEnabled(false);
    }

    private void recreateImage(Dimension dim)
    {
        if(screenImage != null)
            screenImage.flush();
        if(screenGraphics != null)
            screenGraphics.dispose();
        offscreenImage = component.createVolatileImage(dim.width, dim.height);
        // a new image may report IMAGE_RESTORED (blank) at its first validate; do that before
        // anything is drawn into it
        offscreenImage.validate(component.getGraphicsConfiguration());
        screenImage = offscreenImage;
        screenGraphics = offscreenImage.createGraphics();
    }

    public void setPreferredSize(Dimension dim)
    {
        super.setPreferredSize(dim);
        recreateImage(dim);
        // the new image is blank: the next paint asks for the whole screen
        firstFrame = true;
    }

    public void setEnabled(boolean active)
    {
        // Only a real change repaints, so repeated calls with the same value cost nothing.
        if(this.active != active)
        {
            this.active = active;
            refresh();
        }
    }

    public void refresh()
    {
        component.repaint();
    }

    /** Nothing to read: the palettes are fixed. */
    public void readTables() throws IOException
    {
    }

    private void requestRefresh()
    {
        // With no source yet there is nobody to ask; an IOException is dropped and the screen
        // waits for the next update.
        if(source == null)
            return;
        try
        {
            source.requestRefresh();
        }
        catch(IOException e) { }
    }

    public void paint(Graphics g, boolean isScaled, Dimension bounds)
    {
        if(screenImage == null)
            return;
        do
        {
            switch(offscreenImage.validate(component.getGraphicsConfiguration()))
            {
            case VolatileImage.IMAGE_OK:
                // The image is intact, but just after creation or resizing it is still blank.
                if(firstFrame)
                    requestRefresh();
                break;

            case VolatileImage.IMAGE_INCOMPATIBLE:
                recreateImage(size);
                // the new image is blank, as a restored one

            case VolatileImage.IMAGE_RESTORED:
                // A restored image's contents are undefined: black hides stale pixels until the
                // requested full screen arrives.
                screenGraphics.dispose();
                screenGraphics = offscreenImage.createGraphics();
                screenGraphics.setColor(Color.black);
                screenGraphics.fillRect(0, 0, size.width, size.height);
                requestRefresh();
                break;
            }
            if(isScaled)
            {
                // The cast relies on the component's Graphics being a Graphics2D, as it is from
                // Java 1.4 on.
                if(hintsEnabled && active)
                    ((Graphics2D)g).setRenderingHints(renderingHints);
                try
                {
                    paintScreen(g, isScaled, bounds);
                }
                catch(ImagingOpException e)
                {
                    // From now on, scaled paints go without interpolation hints; the screen is not
                    // drawn in this pass.
                    hintsEnabled = false;
                }
            } else
            {
                paintScreen(g, isScaled, bounds);
            }
            // Cleared even if the refresh request failed, so a failed request is not repeated on
            // every paint.
            firstFrame = false;
        } while(offscreenImage.contentsLost());
    }

    public String toString()
    {
        return getClass().toString();
    }
}
