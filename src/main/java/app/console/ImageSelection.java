/*
 * Copies the source image once, at construction, into a new RGB BufferedImage and offers that copy
 * only as DataFlavor.imageFlavor. A null source, or one whose width or height is not yet known
 * (getWidth and getHeight then give -1) or is zero, leaves no image, so no flavor is offered and
 * getTransferData throws.
 */
package app.console;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

/**
 * A copy of an image for the clipboard. The copy is taken at construction,
 * since the screen image keeps changing.
 */
public class ImageSelection implements Transferable {

    private Image image = null;

    public ImageSelection(Image source) {
        if (source != null) {
            int w = source.getWidth(null);
            int h = source.getHeight(null);
            if (w > 0 && h > 0) {
                // TYPE_INT_RGB has no alpha channel, so any transparency in the source is
                // flattened in the copy.
                BufferedImage copy = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                Graphics g = copy.getGraphics();
                g.drawImage(source, 0, 0, null);
                g.dispose();
                image = copy;
            }
        }
    }

    public DataFlavor[] getTransferDataFlavors() {
        if (image == null)
            return new DataFlavor[0];
        return new DataFlavor[] { DataFlavor.imageFlavor };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return image != null && DataFlavor.imageFlavor.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException {
        // Also throws for imageFlavor when no copy was made, since isDataFlavorSupported checks
        // the image.
        if (!isDataFlavorSupported(flavor))
            throw new UnsupportedFlavorException(flavor);
        return image;
    }
}
