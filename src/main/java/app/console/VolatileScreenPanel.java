/*
 * Draws the remote screen through a VolatileImage, whose contents the platform may discard.
 * recreateImage puts a new volatile image into ViewerBase's screenImage and screenGraphics. paint
 * validates it each frame: if the image was restored or rebuilt, it clears it and asks the source
 * for a full refresh. It then draws through paintScreen and repeats while contents are lost.
 * Bilinear hints apply to scaled drawing while the panel is active, until a draw throws
 * ImagingOpException.
 */
package app.console;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.ImageCapabilities;
import java.awt.RenderingHints;
import java.awt.image.ImagingOpException;
import java.awt.image.VolatileImage;
import java.io.IOException;

public class VolatileScreenPanel extends ViewerBase
{

    private VolatileImage offscreenImage;
    static RenderingHints renderingHints = new RenderingHints(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    private boolean hintsEnabled;
    private boolean fullRepaint;
    private boolean active;
    private boolean firstFrame;

    /**
     * The old image is flushed and its graphics disposed before the replacement, which releases
     * their resources.
     */
    private void recreateImage(Dimension dim)
    {
        if(screenImage != null)
            screenImage.flush();
        if(screenGraphics != null)
            screenGraphics.dispose();
        offscreenImage = component.createVolatileImage(dim.width, dim.height);
        screenImage = offscreenImage;
        screenGraphics = offscreenImage.createGraphics();
    }

    public void setEnabled(boolean active)
    {
        if(this.active != active)
        {
            this.active = active;
            repaintScreen();
        }
    }

    public void refresh()
    {
        repaintScreen();
    }

    /**
     * With focus traversal keys disabled, keys such as Tab reach the component as ordinary key
     * events.
     */
    public VolatileScreenPanel(Component component)
    {
        super(component);
        hintsEnabled = true;
        active = false;
        firstFrame = true;
        component.setFocusTraversalKeysEnabled(false);
    }

    /**
     * Until this runs, screenImage may still be null, and paint then returns at once.
     */
    public void setPreferredSize(Dimension dim)
    {
        super.setPreferredSize(dim);
        size = dim;
        recreateImage(dim);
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
                // On the first frame a refresh is requested even though the image is intact; an
                // IOException from the request is ignored.
                if(firstFrame)
                {
                    System.out.println("VolatileImage.IMAGE_OK, but sending FB update request");
                    try
                    {
                        source.requestRefresh();
                    }
                    catch(IOException e) { }
                }
                break;

            // Falls through into the restored case, so the new image is cleared and refilled just
            // like a restored one.
            case VolatileImage.IMAGE_INCOMPATIBLE:
                System.out.println("VolatileImage.IMAGE_INCOMPATIBLE");
                recreateImage(size);

            case VolatileImage.IMAGE_RESTORED:
                System.out.println("VolatileImage.IMAGE_RESTORED");
                // A restored image's contents are undefined, so it is painted black and a full
                // refresh is requested from the source.
                screenGraphics.dispose();
                screenGraphics = offscreenImage.createGraphics();
                screenGraphics.setColor(Color.black);
                screenGraphics.fillRect(0, 0, size.width, size.height);
                try
                {
                    source.requestRefresh();
                }
                catch(IOException e) { }
                break;
            }
            if(isScaled)
            {
                if(hintsEnabled && active)
                    ((Graphics2D)g).setRenderingHints(renderingHints);
                try
                {
                    paintScreen(g, isScaled, bounds);
                }
                catch(ImagingOpException e)
                {
                    // Hints stay off for the rest of the panel's life; this frame is drawn again
                    // only if the loop repeats.
                    hintsEnabled = false;
                }
            } else
            {
                paintScreen(g, isScaled, bounds);
            }
            // The whole validate and draw pass repeats whenever the image lost its contents during
            // drawing.
            firstFrame = false;
        } while(offscreenImage.contentsLost());
    }

    public void repaintScreen()
    {
        component.repaint();
    }

    public String toString()
    {
        String trueVolatile;
        String isAccelerated;
        if(null == screenImage)
        {
            // Both capability fields read "na" until an image exists.
            isAccelerated = trueVolatile = "na";
        } else
        {
            ImageCapabilities c = offscreenImage.getCapabilities();
            isAccelerated = c.isAccelerated() + "";
            trueVolatile  = c.isTrueVolatile() + "";
        }
        return getClass().toString() + "Console: " + "TrueVolatile=" + trueVolatile + " isAccelerated=" + isAccelerated;
    }

}
