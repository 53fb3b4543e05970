/*
 * A canvas-drawn button that can show a text label, one frame from a horizontal strip of icons, or
 * both. It listens to its own mouse events to move between normal, hover and pressed states, and
 * repaints on each change. The bevel colors change with the state. When a press is released inside
 * its bounds, it sends an ActionEvent to the registered listeners. Painting goes through an
 * offscreen buffer in update. When the button is disabled and not grayed, the text uses the shadow
 * color and the icon is drawn through a color-masking filter.
 */
package app.console;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.util.Enumeration;
import java.util.Vector;

public class ImageButton extends Canvas implements MouseListener, ImageObserver {
	private Dimension preferredDim;
	private Dimension lastSize;
	private Dimension iconSize;
	private Image image = null;
	/**
	 * Built on first use by createDisabledImage and then kept. Because the filter runs over the
	 * whole strip, the one cached copy serves every frame.
	 */
	private Image disabledImage = null;
	private String text = null;
	/**
	 * Index of the iconSize.width-wide slice of image to draw. For example, frame 2 of a
	 * 16-pixel-wide strip takes source columns 32 to 47.
	 */
	private int frameIndex;
	private byte state;
	private byte mode;
	private Color highlightColor;
	private Color lightHighlight;
	private Color shadowColor;
	private Color darkShadowColor;
	private Color textColor;
	private Color backgroundColor;
	private Font font;
	private FontMetrics metrics;
	private Image buffer = null;
	private boolean enabled = true;
	private transient Vector actionListeners = null;
	private transient Vector mouseListeners = null;
	/**
	 * When true, a disabled button still paints with the normal text color and the unfiltered
	 * icon.
	 */
	private boolean grayed = false;

	static final byte STATE_NORMAL = 0;
	static final byte STATE_HOVER = 1;
	static final byte STATE_PRESSED = 2;
	/**
	 * ANDed with every ARGB pixel for the disabled look. Alpha is kept and each channel is capped,
	 * so white 0xffffffff becomes 0xffafafaf.
	 */
	private int maskColor = 0xffafafaf;

	/**
	 * Text-only button. iconSize stays null, so computeSize and paint only take their text
	 * branches.
	 */
	public ImageButton(String text) {
		this.text = text;
		state = STATE_NORMAL;
		computeSize();
		addMouseListener(this);
		lastSize = new Dimension(0, 0);
	}

	/**
	 * Image constructors need a non-null iconSize, because computeSize and paint read its width
	 * and height.
	 */
	public ImageButton(Image image, Dimension iconSize, int frameIndex) {
		this.image = image;
		this.iconSize = iconSize;
		this.frameIndex = frameIndex;
		computeSize();
		addMouseListener(this);
		lastSize = new Dimension(0, 0);
	}

	public ImageButton(Image image, Dimension iconSize, int frameIndex,
			boolean grayed) {
		this.image = image;
		this.iconSize = iconSize;
		this.frameIndex = frameIndex;
		this.grayed = grayed;
		computeSize();
		addMouseListener(this);
		lastSize = new Dimension(0, 0);
	}

	public ImageButton(String text, Image image, Dimension iconSize,
			int frameIndex) {
		this.text = text;
		this.image = image;
		this.iconSize = iconSize;
		this.frameIndex = frameIndex;
		computeSize();
		addMouseListener(this);
		lastSize = new Dimension(0, 0);
	}

	/**
	 * Setting canFilterIndexColorModel lets AWT filter palette entries instead of every pixel.
	 * This is valid because filterRGB ignores x and y.
	 */
	static class ColorMaskFilter extends RGBImageFilter {
		private int mask;
		private final ImageButton button;

		public ColorMaskFilter(ImageButton button) {
			this.button = button;
			this.mask = 0xffafafaf;
			canFilterIndexColorModel = true;
		}

		public ColorMaskFilter(ImageButton button, int mask) {
			this(button);
			this.mask = mask;
		}

		public int filterRGB(int x, int y, int argb) {
			return (argb & mask);
		}
	}

	/**
	 * Only the image passed on the first call is filtered. Later calls return the cached result,
	 * whatever image they pass.
	 */
	private Image createDisabledImage(Image image) {
		if (disabledImage == null) {
			ImageFilter filter = new ColorMaskFilter(this, maskColor);
			ImageProducer producer = new FilteredImageSource(image.getSource(),
					filter);
			disabledImage = createImage(producer);
		}
		return disabledImage;
	}

	/**
	 * The vector is created on the first add. Vector allows duplicates, so a listener added twice
	 * is notified twice per click.
	 */
	public void addActionListener(ActionListener l) {
		if (actionListeners == null) {
			actionListeners = new Vector<ActionListener>();
		}
		actionListeners.addElement(l);
	}

	/**
	 * Vector.removeElement drops only the first matching entry.
	 */
	public void removeActionListener(ActionListener l) {
		if (actionListeners == null) {
			return;
		}
		actionListeners.removeElement(l);
	}

	public void setFrame(int frameIndex) {
		this.frameIndex = frameIndex;
		repaint();
	}

	/**
	 * Sets the system colors and font, then the preferred size. Width is text width plus ascent
	 * (as padding) plus icon width. Height is the larger of line height plus leading and the icon
	 * height. For example, 40-pixel text, ascent 12, a 16x16 icon and line height 15 give 68x16.
	 * With neither text nor image, preferredDim stays null.
	 */
	public void computeSize() {
		backgroundColor = SystemColor.control;
		textColor = SystemColor.controlText;
		lightHighlight = SystemColor.controlLtHighlight;
		highlightColor = SystemColor.controlHighlight;
		shadowColor = SystemColor.controlShadow;
		darkShadowColor = SystemColor.controlDkShadow;
		font = new Font("SansSerif", Font.PLAIN, 12);
		metrics = getFontMetrics(font);
		if (image != null && text != null) {
			int w = metrics.stringWidth(text) + metrics.getAscent()
					+ iconSize.width;
			int h = metrics.getHeight() + metrics.getLeading();
			if (h < iconSize.height) {
				h = iconSize.height;
			}
			preferredDim = new Dimension(w, h);
		} else if (image != null) {
			preferredDim = new Dimension(iconSize.width, iconSize.height);
		} else if (text != null) {
			preferredDim = new Dimension(metrics.stringWidth(text)
					+ metrics.getAscent(), metrics.getHeight()
					+ metrics.getLeading());
		}
	}

	/**
	 * Stores the flag that paint and the mouse handlers read, without calling
	 * Component.setEnabled. The canvas itself therefore keeps receiving mouse events.
	 */
	public void setEnabled(boolean flag) {
		enabled = flag;
		repaint();
	}

	public void addNotify() {
		super.addNotify();
	}

	public Dimension getPreferredSize() {
		return preferredDim;
	}

	public Dimension getMinimumSize() {
		return preferredDim;
	}

	/**
	 * Replaces AWT's clear-then-paint with drawing into an offscreen image, which is copied in one
	 * drawImage. The buffer is recreated only when the size differs from lastSize. Since lastSize
	 * starts at 0x0, the first update with a real size creates it.
	 */
	public void update(Graphics g) {
		if (lastSize.width != getSize().width
				|| lastSize.height != getSize().height) {
			buffer = createImage(getSize().width, getSize().height);
			lastSize.setSize(getSize().width, getSize().height);
		}

		Graphics gc = buffer.getGraphics();

		paint(gc);
		gc.dispose();
		g.drawImage(buffer, 0, 0, null);
	}

	public void paint(Graphics g) {
		int x1 = 0, y1 = 0, x2 = 0, y2 = 0;

		g.setFont(font);

		g.setColor(backgroundColor);
		// Filling one pixel short leaves the last row and column for the bevel lines drawn below.
		g.fillRect(0, 0, getSize().width - 1, getSize().height - 1);

		// Normal and hover light the top and left edges. Pressed darkens them and lights the
		// bottom and right edges, so the button looks sunken.
		switch (state) {
		case STATE_NORMAL:
			g.setColor(highlightColor);
			break;
		case STATE_HOVER:
			g.setColor(lightHighlight);
			break;
		case STATE_PRESSED:
			g.setColor(darkShadowColor);
			break;
		}

		g.drawLine(0, 0, getSize().width - 1, 0);
		g.drawLine(0, 0, 0, getSize().height - 1);

		switch (state) {
		case STATE_NORMAL:
			g.setColor(shadowColor);
			break;
		case STATE_HOVER:
			g.setColor(darkShadowColor);
			break;
		case STATE_PRESSED:
			g.setColor(lightHighlight);
			break;
		}

		int w = getSize().width - 1;
		int h = getSize().height - 1;

		g.drawLine(w, 0, w, h);
		g.drawLine(0, h, w, h);

		g.setColor(!enabled && !grayed ? shadowColor : textColor);

		if (text != null && image != null) {
			int labelWidth;
			int labelHeight;
			int imageX;
			int imageY;
			int textX;
			int textY;

			// The centered block is icon plus text, without the ascent padding computeSize adds.
			// For example, width 100 and labelWidth 56 put the icon at x 22 and the text at x 38.
			labelWidth = metrics.stringWidth(text) + iconSize.width;
			labelHeight = metrics.getHeight() + metrics.getLeading();

			if (metrics.getHeight() < iconSize.height) {
				labelHeight = iconSize.height;
			}

			imageX = (getSize().width - labelWidth) / 2;
			imageY = (getSize().height - labelHeight) / 2 + 1;
			textX = (getSize().width - labelWidth) / 2 + iconSize.width;
			// Turns the vertically centered line box into a drawString baseline by adding ascent
			// and leading.
			textY = (getSize().height - metrics.getHeight()) / 2
					+ metrics.getAscent() + metrics.getLeading() - 1;

			Image img = !enabled && !grayed ? createDisabledImage(image) : image;

			// The source rectangle picks frame frameIndex out of the strip. Passing this as
			// observer routes loading progress to imageUpdate.
			g.drawImage(img, imageX, imageY, imageX + iconSize.width - 1,
					imageY + iconSize.height - 1, (frameIndex * iconSize.width),
					0, (frameIndex + 1) * iconSize.width - 1,
					iconSize.height - 1, this);
			g.drawString(text, textX, textY);
		} else if (text != null) {
			int textX;
			int textY;

			textX = (getSize().width - metrics.stringWidth(text)) / 2;
			textY = (getSize().height - metrics.getHeight()) / 2
					+ metrics.getAscent() + metrics.getLeading() - 1;
			g.drawString(text, textX, textY);
		} else if (image != null) {
			int imageX;
			int imageY;

			imageX = (getSize().width - iconSize.width) / 2;
			imageY = (getSize().height - iconSize.height) / 2;

			Image img = !enabled && !grayed ? createDisabledImage(image) : image;

			g.drawImage(img, imageX, imageY, imageX + iconSize.width - 1,
					imageY + iconSize.height - 1, (frameIndex * iconSize.width),
					0, (frameIndex + 1) * iconSize.width - 1,
					iconSize.height - 1, this);
		}
	}

	/**
	 * Repaints once the image is fully loaded. It returns false then to stop further
	 * notifications, and true before then to keep receiving them.
	 */
	public boolean imageUpdate(Image img, int infoflags, int x, int y,
			int width, int height) {
		if ((infoflags & ALLBITS) != 0) {
			repaint();
			return false;
		}
		return true;
	}

	public void mouseReleased(MouseEvent e) {
		if (!enabled) {
			return;
		}

		// AWT delivers the release to the component that got the press; released outside the
		// bounds, the press is cancelled and the listeners are not called.
		state = contains(e.getX(), e.getY()) ? STATE_HOVER : STATE_NORMAL;
		repaint();

		// Listeners run on the event thread after the repaint is requested. They get an event with
		// id 0 and a null command.
		if (state == STATE_HOVER && actionListeners != null && !actionListeners.isEmpty()) {
			ActionEvent event = new ActionEvent(this, 0, null);
			// Vector methods lock on the vector itself. Holding that lock keeps add and remove
			// calls from other threads out while the enumeration runs.
			synchronized (actionListeners) {
				Enumeration listeners = actionListeners.elements();
				while (listeners.hasMoreElements()) {
					ActionListener listener = (ActionListener) listeners
							.nextElement();
					listener.actionPerformed(event);
				}
			}
		}
	}

	/**
	 * While disabled, every mouse handler leaves state unchanged, so the look stays frozen.
	 */
	public void mousePressed(MouseEvent e) {
		if (!enabled) {
			return;
		}

		state = STATE_PRESSED;
		repaint();
	}

	public void mouseEntered(MouseEvent e) {
		if (!enabled) {
			return;
		}

		state = STATE_HOVER;
		repaint();
	}

	public void mouseExited(MouseEvent e) {
		if (!enabled) {
			return;
		}

		state = STATE_NORMAL;
		repaint();
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	/**
	 * Passes clicks on to whatever listeners are held in mouseListeners.
	 */
	public void mouseClicked(MouseEvent e) {
		if (mouseListeners != null && !mouseListeners.isEmpty()) {
			synchronized (mouseListeners) {
				Enumeration listeners = mouseListeners.elements();
				while (listeners.hasMoreElements()) {
					MouseListener listener = (MouseListener) listeners
							.nextElement();
					listener.mouseClicked(e);
				}
			}
		}
	}
}
