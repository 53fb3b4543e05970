/*
 * Shows the last line of text printed to its PrintStream in a label, while the full text goes to a
 * LogFrame and can also be copied to standard output. Every write passes through
 * LabelOutputStream, which appends to the log and then updates the label. Double-clicking the
 * label passes it to the focus handler and brings the log window to the front.
 */
package app.console;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class ConsoleOutputPanel extends Panel {
    private boolean echoToStdout;
    PrintStream output;
    Label label;
    LogFrame logFrame;
    private boolean collapsed = false;
    ComponentVisitor focusHandler;

    public ConsoleOutputPanel(String title, ComponentVisitor focusHandler, boolean echoToStdout) {
	super(new BorderLayout());
	this.focusHandler = focusHandler;
	this.echoToStdout = echoToStdout;
	// Autoflush is off. The stream's flush does nothing, and its write methods update the label
	// and log directly.
	output = new PrintStream(new LabelOutputStream(this), false);
	label = new Label(title);
	label.setFont(new Font("Helvetica", Font.PLAIN, 12));
	logFrame = new LogFrame(title);
	add(label, BorderLayout.CENTER);
	// double click opens the log window
	label.addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
		    if (e.getClickCount() > 1) {
			ConsoleOutputPanel.this.focusHandler.visit(
					   (Component) e.getSource());
			logFrame.show();
			logFrame.toFront();
		    }
		}
	    });
    }

    public PrintStream getOutput() {
	return output;
    }

    /**
     * Reports zero, so the panel's size comes entirely from the enclosing layout.
     */
    public Dimension getPreferredSize() {
	return new Dimension(0, 0);
    }

    public void clearLog() {
	logFrame.clearLog();
    }

    public void setCollapsed(boolean collapsed) {
	// The early return keeps the label from being removed or added twice.
	if (this.collapsed == collapsed) return;
	this.collapsed = collapsed;
	if (collapsed) {
	    remove(label);
	} else {
	    add(label, BorderLayout.CENTER);
	}
	validate();
    }

    static class LabelOutputStream extends OutputStream {
	/**
	 * Set when the previous chunk ended in a newline, so that the next chunk replaces the label
	 * text instead of appending to it.
	 */
	private boolean lineStart;
	private final ConsoleOutputPanel owner;

	LabelOutputStream(ConsoleOutputPanel owner) {
	    this.owner = owner;
	    lineStart = false;
	}

	public void write(int b) throws IOException {
	    byte bytes[] = new byte[1];
	    bytes[0] = (byte) b;
	    write(bytes);
	}

	public void write(byte b[]) throws IOException {
	    if (owner.echoToStdout) {
		System.out.write(b);
	    }
	    appendText(new String(b));
	}

	public void write(byte b[], int off, int len) throws IOException {
	    if (owner.echoToStdout) {
		System.out.write(b, off, len);
	    }
	    appendText(new String(b, off, len));
	}

	/**
	 * Tabs become spaces only for the label; the log gets the text unchanged.
	 */
	private void appendText(String s) {
	    owner.logFrame.appendLog(s);
	    s = s.replace('\t', ' ');
	    if (lineStart) {
		owner.label.setText(stripLine(s));
	    } else {
		owner.label.setText(owner.label.getText() + stripLine(s));
	    }
	}
	
	/**
	 * Returns the part of s after its last inner newline and drops one trailing newline. Example:
	 * "abc\ndef\n" sets lineStart and returns "def"; "xy" clears it and returns "xy", which
	 * appendText appends.
	 */
	private String stripLine(String s) {
	    int len = s.length();
	    if (len == 0) return s;
	    if (s.charAt(len - 1) == '\n') {
		lineStart = true;
		if (--len == 0)
		    return "";
	    } else {
		lineStart = false;
	    }
	    int start = s.lastIndexOf('\n', len - 1) + 1;
	    if (start < 0) start = 0;
	    return s.substring(start, len);
       }

	public void flush() throws IOException {
	}

	public void close() throws IOException {
	}
    }
}
