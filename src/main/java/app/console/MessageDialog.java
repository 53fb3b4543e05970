/*
 * A dialog that shows a message with one label per line and one or two buttons below it: OK,
 * OK/Cancel or Yes/No, with translated captions. A button press sets the matching public flag and
 * hides the dialog, and the caller then reads the flags. Closing the window hides it without
 * setting any flag.
 */
package app.console;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

public class MessageDialog extends Dialog implements ActionListener {
	static public final int OK_ONLY = 0;
	static public final int OK_CANCEL = 1;
	static public final int YES_NO = 2;

	GridBagLayout layout;
	GridBagConstraints constraints;
	Color background = SystemColor.control;
	Color foreground = SystemColor.controlText;
	Font labelFont = new Font("Helvetica", Font.BOLD, 12);
	Font buttonFont = new Font("Helvetica", Font.BOLD, 12);
	/**
	 * At most one flag is set per press, and none are ever reset. A reused dialog keeps the
	 * earlier answers.
	 */
	public boolean okPressed = false;
	public boolean cancelPressed = false;
	public boolean yesPressed = false;
	public boolean noPressed = false;

	/**
	 * StringTokenizer skips empty tokens. So "a\n\nb" gives two labels, not three, and an empty
	 * message gives none.
	 */
	protected void splitLines(String message) {
		StringTokenizer st = new StringTokenizer(message, "\n");
		lineCount = st.countTokens();
		lines = new String[lineCount];
		for (int i = 0; i < lineCount; i++) {
			lines[i] = st.nextToken();

		}
	}

	protected String[] lines;
	protected int lineCount;

	public MessageDialog(String message, String title, int buttons, boolean warning) {
		// The warning argument is passed as Dialog's modal flag, and the dialog has no owner
		// frame.
		super((Frame) null, title, warning);

		// Enabling window events lets processWindowEvent be called without any WindowListener
		// registered.
		enableEvents(AWTEvent.CONTAINER_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.WINDOW_EVENT_MASK | AWTEvent.ACTION_EVENT_MASK);

		layout = new GridBagLayout();
		constraints = new GridBagConstraints();

		setBackground(background);
		setForeground(Color.black);
		setLayout(layout);
		setFont(labelFont);

		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0, 20, 0, 0);
		constraints.gridwidth = GridBagConstraints.REMAINDER;

		splitLines(message);

		for (int i = 0; i < lineCount; i++) {
			Label l = new Label(lines[i]);
			l.setBackground(background);
			l.setForeground(Color.black);
			add(l, constraints);
		}

		String labels[] = new String[2];
		int n;

		switch (buttons) {
		case OK_CANCEL:
			n = 2;
			labels[0] = Messages.translate("OK");
			labels[1] = Messages.translate("Cancel");
			break;
		case YES_NO:
			n = 2;
			labels[0] = Messages.translate("Yes");
			labels[1] = Messages.translate("No");
			break;
		default: // one button (as if OK button)
			n = 1;
			labels[0] = Messages.translate("OK");
			labels[1] = "";
			break;
		}

		Button button = new Button(labels[0]);
		button.setBackground(foreground);
		button.setForeground(background);
		button.setFont(buttonFont);
		// The action command is the translated caption. actionPerformed matches it against the
		// same translations.
		button.setActionCommand(labels[0]);
		button.addActionListener(this);
		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		// The first button takes one cell anchored east, and the second ends the row anchored
		// west. This puts the pair side by side on one row under the labels.
		constraints.insets = new Insets(10, 20, 20, 20);
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridwidth = 1;
		add(button, constraints);

		if (n == 2) {
			button = new Button(labels[1]);
			button.setBackground(foreground);
			button.setForeground(background);
			button.setFont(buttonFont);
			button.setActionCommand(labels[1]);
			button.addActionListener(this);
			button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

			constraints.anchor = GridBagConstraints.WEST;
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			add(button, constraints);
		}

		pack();
	}

	public void actionPerformed(ActionEvent event) {
		String cmd = event.getActionCommand();

		// If two captions translate to the same string, the earlier branch wins.
		if (cmd.equals(Messages.translate("OK"))) {
			okPressed = true;
		} else if (cmd.equals(Messages.translate("Cancel"))) {
			cancelPressed = true;
		} else if (cmd.equals(Messages.translate("Yes"))) {
			yesPressed = true;
		} else if (cmd.equals(Messages.translate("No"))) {
			noPressed = true;
		}

		setVisible(false);
	}

	/**
	 * Does not call super. Registered WindowListeners therefore receive no events, and only
	 * closing is acted on.
	 */
	public void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			setVisible(false);
		}
	}
}
