package app.console;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Label;

/**
 * A label that computes correct preferred/minimum width.
 */
public class TextLabel extends Label {

    private Dimension preferredSize = null;
    private String text;
    private boolean shrunk;

    /**
     * The width is taken from the given text; optionally some pixels of
     * padding are removed from the height.
     */
    public TextLabel(String text, String align, boolean shrinkOnWin) {
        super(align);
        this.text = text;
        this.shrunk = shrinkOnWin;
    }

    public TextLabel(String text, boolean shrinkOnWin) {
        this(text, "", shrinkOnWin);
    }

    public TextLabel(String text, String align) {
        this(text, align, false);
    }

    public TextLabel(String text) {
        this(text, "");
    }

    /**
     * Computed once and cached; later text or font changes do not resize it. Example: text 60 px
     * wide with base height 20 gives 60x16 when shrunk.
     */
    public Dimension getMinimumSize() {
        if (preferredSize == null) {
            FontMetrics fm = this.getFontMetrics(this.getFont());
            preferredSize = new Dimension(fm.stringWidth(text), super.getMinimumSize().height
                    - (shrunk ? 4 : 0));
        }
        return preferredSize;
    }

    public Dimension getPreferredSize() {
        return getMinimumSize();
    }
}
