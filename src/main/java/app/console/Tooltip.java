/*
 * A pale-yellow tooltip for one anchor component that appears 500 ms after the pointer enters it.
 * It is placed inside the nearest Applet or Frame ancestor by switching that container to a null
 * layout and inserting the tip at index 0. Leaving or pressing the anchor cancels the timer,
 * removes the tip and restores the saved layout. The show runs on a java.util.Timer thread, and
 * both the show and the removal synchronize on the tooltip.
 */
package app.console;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Timer;
import java.util.TimerTask;

public class Tooltip extends Canvas {
	protected String text;
	protected Component anchor;
	private Container parent;
	private LayoutManager savedLayout;
	protected Timer timer = null;
	protected TimerTask showTask = null;
	private final int delayMs = 500;
	private boolean visible;
	private final int paddingX = 10;
	private final int paddingY = 10;

	public Tooltip(String text, Component anchor) {
		this.text = text;
		this.anchor = anchor;
		anchor.addMouseListener(new MouseHandler(this));
		setBackground(new Color(255, 255, 220));
	}

	public void setText(String s) {
		text = s;
		// Repaints only when the tip is on screen. Otherwise the new text is used at the next
		// show.
		if (visible) 
			repaint();
	}

	public void paint(Graphics g) {
		g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
		// The baseline sits 3 pixels above the bottom edge.
		g.drawString(text, 3, getSize().height - 3);
	}

	final void showNearAnchor() {
		synchronized (this) {
			// hideTooltip clears the timer first, so a show that starts as the mouse leaves does nothing.
			if (timer == null)
				return;
			findContainer();
			parent.setLayout(null);
			FontMetrics fm = getFontMetrics(anchor.getFont());

			// Width is the text plus paddingX, and height is one line of the anchor's font.
			setSize(fm.stringWidth(text) + paddingX, fm.getHeight());

			int parentX = parent.getLocationOnScreen().x;
			int parentY = parent.getLocationOnScreen().y;
			int parentWidth = parent.getSize().width;
			int parentHeight = parent.getSize().height;
			int anchorX = anchor.getLocationOnScreen().x;
			int anchorY = anchor.getLocationOnScreen().y;
			int anchorWidth = anchor.getSize().width;
			int anchorHeight = anchor.getSize().height;
			int tipWidth = getSize().width;
			int tipHeight = getSize().height;

			// Starts at the anchor's horizontal center and is pushed left to fit. For example,
			// parent width 300, tip width 80 and an anchor center at 260 give x 220.
			int x = anchorX - parentX + anchorWidth / 2;
			if (x > parentWidth - tipWidth)
				x = parentWidth - tipWidth;

			// Goes paddingY below the anchor, or paddingY above it when it would overflow the
			// parent's bottom.
			int y = anchorY - parentY + anchorHeight + paddingY;
			if (y > parentHeight - tipHeight)
				y = anchorY - parentY - tipHeight - paddingY;

			setLocation(x, y);
			// Index 0 puts the tip first in the component order, so it is painted over its
			// siblings. hideNow removes index 0 on the assumption that it is still there.
			parent.add(this, 0);
			parent.validate();
			repaint();
			visible = true;
		}
	}

	private void hideNow() {
		synchronized (this) {
			if (visible) {
				parent.remove(0);
				parent.setLayout(savedLayout);
				parent.validate();
			}
			visible = false;
		}
	}

	private void findContainer() {
		Container p = anchor.getParent();
		// Climbs the parent chain until an Applet or Frame is found.
		while (!(p instanceof Applet) && !(p instanceof Frame)) 
			p = p.getParent();
		parent = p;
		// The layout is saved here, before showNearAnchor replaces it with null, so hideNow can
		// put it back.
		savedLayout = parent.getLayout();
	}

	private void scheduleShow() {
		// Only one pending show at a time. Repeated enters do not stack timers.
		if (timer != null)
			return;

		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				showNearAnchor();
			}
		}, delayMs);
	}

	public void hideTooltip() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		hideNow();
	}

	static class MouseHandler extends MouseAdapter {
		private final Tooltip tooltip;

		MouseHandler(Tooltip tooltip) {
			this.tooltip = tooltip;
		}

		public void mouseEntered(MouseEvent e) {
			tooltip.scheduleShow();
		}

		public void mouseExited(MouseEvent e) {
			tooltip.hideTooltip();
		}

		public void mousePressed(MouseEvent e) {
			tooltip.hideTooltip();
		}
	}
}
