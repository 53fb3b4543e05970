/*
 * A label that opens its popup menu directly beneath it when pressed. It takes its text from the
 * menu's label and draws a raised border while the pointer is over it. Choosing any item, in
 * nested submenus as well, including checkbox items, clears that border.
 */
package app.console;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class PopupMenuLabel extends Label implements MouseListener,
		MouseMotionListener {
	private boolean hovered = false;
	private PopupMenu menu;

	public PopupMenuLabel(PopupMenu menu) {
		super(menu.getLabel(), Label.CENTER);
		// The text now lives on this label, so it is removed from the menu.
		menu.setLabel("");
		this.menu = menu;
		addMenuListeners(menu, new MenuCloseListener());
		add(this.menu);
		setBackground(SystemColor.control);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * Walks submenus recursively. Checkbox items report through ItemListener and other items
	 * through ActionListener, so each kind of item selection reaches MenuCloseListener.
	 */
	private void addMenuListeners(Menu m, MenuCloseListener l) {
		for (int i = 0; i < m.getItemCount(); i++) {
			MenuItem item = m.getItem(i);
			if (item instanceof Menu)
				addMenuListeners((Menu) item, l);
			else if (item instanceof CheckboxMenuItem)
				((CheckboxMenuItem) item).addItemListener(l);
			else
				item.addActionListener(l);
		}
	}

	public void paint(Graphics g) {
		super.paint(g);
		if (hovered) {
			int w = getSize().width - 1;
			int h = getSize().height - 1;
			g.setColor(SystemColor.controlHighlight);
			g.drawLine(0, 0, w, 0);
			g.drawLine(0, 0, 0, h);
			g.setColor(SystemColor.controlShadow);
			g.drawLine(0, h, w, h);
			g.drawLine(w, 0, w, h);
		}
	}

	/**
	 * Instead of clearing the whole area, it redraws only the outline in the control color. This
	 * erases an earlier hover border before paint runs.
	 */
	public void update(Graphics g) {
		g.setColor(SystemColor.control);
		g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
		paint(g);
	}

	public void mouseEntered(MouseEvent e) {
		hovered = true;
		repaint();
	}

	public void mouseExited(MouseEvent e) {
		hovered = false;
		repaint();
	}

	public void mousePressed(MouseEvent e) {
		// The listener is registered only on this label, so the source is always this component.
		Component label = (Label) e.getSource();
		// An offset of (0, label height) opens the menu just under the label's bottom-left corner.
		menu.show(label, 0, label.getSize().height);
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}

	/**
	 * Resets the hover border after any menu choice.
	 */
	class MenuCloseListener implements ActionListener, ItemListener {
		public void actionPerformed(ActionEvent e) {
			hovered = false;
			repaint();
		}

		public void itemStateChanged(ItemEvent e) {
			hovered = false;
			repaint();
		}
	}

}
