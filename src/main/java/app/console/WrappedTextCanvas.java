/*
 * An abstract canvas that word-wraps a list of items into drawn lines and reports a size that fits
 * them. Subclasses fill items through addLine and flushBuffer with String pieces and the
 * BLANK_LINE or RULE_LINE markers, and dirty must be set after items change for a relayout.
 * layoutLines rebuilds lines only while dirty, wrapping at the current component width, and caches
 * the preferred size. paint calls checkSize, so a resize marks the layout dirty, and then draws
 * the text and rules.
 */
package app.console;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

public abstract class WrappedTextCanvas extends Canvas {
  private Vector lines = new Vector();
  private Dimension minimumSize = new Dimension(10, 10);
  private Dimension preferredSize;
  /**
   * wrapWidth only sets the preferred width when useWidestLine is off; the wrapping itself uses
   * width, which checkSize updates to the real component width.
   */
  private int wrapWidth = 300, height;
  private int width = 300;
  private boolean minimumFollowsPreferred;
  private boolean useWidestLine;
  /**
   * Taken once from the font at the first layout and reused afterwards.
   */
  private FontMetrics metrics;

  /**
   * Marker items compared by identity: BLANK_LINE ends the current line or adds an empty one, and
   * RULE_LINE ends it and adds a horizontal rule.
   */
  protected final static Object BLANK_LINE = new Object();
  protected final static Object RULE_LINE = new Object();
  protected Vector items = new Vector();
  protected boolean dirty = true;

  public WrappedTextCanvas() {
  };

  public WrappedTextCanvas(int width) {
    this.width = width;
    this.wrapWidth = width;
  };

  public Dimension getPreferredSize() {
    layoutLines();
    return preferredSize;
  }

  public Dimension getMinimumSize() {
    if (minimumFollowsPreferred)
      return getPreferredSize();
    else
      return minimumSize;
  }

  public void setMinimumFollowsPreferred(boolean flag) {
    minimumFollowsPreferred = flag;
  }

  public void setWidestLine(boolean flag) {
    useWidestLine = flag;
  }

  /**
   * Skips the default clear, because paint fills the background itself.
   */
  public void update(Graphics g) {
    paint(g);
  }

  public void paint(Graphics g) {
    checkSize();
    layoutLines();

    int y = 0;
    int lineHeight = metrics.getHeight();
    int ascent = metrics.getMaxAscent();
    // The first baseline sits one ascent below the top.
    y += ascent;

    String line;
    int n = lines.size();
    Dimension d = getSize();

    g.setColor(getBackground());
    g.fillRect(0, 0, d.width, d.height);
    g.setColor(getForeground());

    for (int i = 0; i < n; i++) {
      Object lineObj = lines.elementAt(i);
      if (lineObj instanceof String) {
	line = (String) lineObj;
	g.drawString(line, 0, y);
      }
      else if (lineObj == RULE_LINE) {
	// The rule sits half an ascent above the baseline, near the middle of the text row.
	int yy = y - metrics.getMaxAscent() / 2;
	g.drawLine(0, yy, width, yy);
      }
      y += lineHeight;
    }
  }

  public void setWrapWidth(int newWrapWidth) {
    wrapWidth = newWrapWidth;
    dirty = true;
  }

  public int getWrapWidth() {
    return (wrapWidth);
  }

  public abstract void addLine(String line);

  private void checkSize() {
    Dimension d = getSize();
    if ((width != d.width) || (height != d.height)) {
      width = d.width;
      height = d.height;
      dirty = true;
    }
  }

  // breaks the items into lines that fit the current width
  private void layoutLines() {
    // Shadows the field and tracks the widest line kept, for the useWidestLine preferred size.
    int width = 0;
    String line = null;
    if (metrics == null) {
      metrics = getFontMetrics(getFont());
    }
    if (dirty) {
      lines.setSize(0);
      int count = items.size();
      for (int i = 0; i < count; i++) {
	Object item = items.elementAt(i);
	if (item == BLANK_LINE) {
	  if (line != null) {
	    lines.addElement(line);
	    line = null;
	  }
	  else {
	    lines.addElement("");
	  }
	}
	else if (item == RULE_LINE) {
	  if (line != null) {
	    lines.addElement(line);
	    line = null;
	  }
	  lines.addElement(RULE_LINE);
	}
	else if (item instanceof String) {
	  String newLine;
	  if (line == null) {
	    newLine = (String) item;
	  }
	  else {
	    newLine = line + " " + item;
	  }
	  int lineWidth = metrics.stringWidth(newLine);
	  // A piece that would overflow starts a new line; a single piece wider than the canvas is
	  // kept whole on its own line, so at width 100 a 150-pixel word fills one line.
	  if (lineWidth > this.width && line != null) {
	    lines.addElement(line);
	    line = (String) item;
	  }
	  else {
	    line = newLine;
	    if (lineWidth > width) {
	      width = lineWidth;
	    }
	  }
	}
      }
      if (line != null) {
	lines.addElement(line);
      }
      dirty = false;
      // Example: 3 lines with height 15, ascent 12 and descent 3 give 15*2 + 12 + 3 = 45 pixels.
      height = metrics.getHeight() * (lines.size() - 1) + metrics.getMaxAscent() + metrics.getMaxDescent();
      if (useWidestLine) {
	preferredSize = new Dimension(width, height);
      }
      else {
	preferredSize = new Dimension(wrapWidth, height);
      }
    }
  }

  /**
   * An empty buffer adds nothing; otherwise its text becomes one item and the buffer is cleared
   * for reuse.
   */
  protected void flushBuffer(StringBuffer sb) {
    if (sb.length() != 0) {
      items.addElement(sb.toString());
      sb.setLength(0);
    }
  }
}
