package app.console;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Contract for a console screen view. Disconnect and the screenshot copy are separate calls.
 */
public interface ScreenView
{
    public abstract void setEnabled(boolean enabled);

    public abstract void setPreferredSize(Dimension dimension);

    public abstract void paint(Graphics g, boolean scale, Dimension dimension);

    public abstract void refresh();

    public abstract void disconnect();

    public abstract void copyScreenshot();
}
