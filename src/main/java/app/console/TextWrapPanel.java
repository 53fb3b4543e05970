/*
 * Shows a string as wrapped text by splitting it into items for the WrappedTextCanvas base: spaces
 * end a word, newlines add BLANK_LINE and tabs add RULE_LINE.
 */
package app.console;

public class TextWrapPanel extends WrappedTextCanvas {

    public TextWrapPanel() {
    }

    public TextWrapPanel(int width) {
        super(width);
    }

    public TextWrapPanel(String text) {
        this.addLine(text);
    }

    public TextWrapPanel(String text, int width) {
        super(width);
        this.addLine(text);
    }

    public void addLine(String str) {
        StringBuffer text = new StringBuffer();
        // Each call replaces the earlier content instead of appending to it.
        items.setSize(0);
        for (int i = 0; i < str.length(); i++) {
            char chr = str.charAt(i);
            if (chr == ' ') {
                flushBuffer(text);
            } else if (chr == '\n') {
                flushBuffer(text);
                items.addElement(BLANK_LINE);
            } else if (chr == '\t') {
                flushBuffer(text);
                items.addElement(RULE_LINE);
            } else {
                text.append(chr);
            }
        }
        // Hands over the last word, which no separator follows, then marks the layout dirty so it
        // is rebuilt.
        flushBuffer(text);
        dirty = true;
        if (isVisible()) {
            repaint();
        }
    }
}
