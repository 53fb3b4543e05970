/*
 * Read-only log window: it opens with the given text, appends messages and scrolls to them, and
 * only hides when closed.
 */
package app.console;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A frame to show the contents of the connection log
 */
class LogFrame extends Frame {
    private TextArea logArea;

    public LogFrame(String log) {
        super("Remote Console Log");
        addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    // Hiding keeps the frame and text area alive, so appendLog still works.
                    hide();
                }
            });
        logArea = new TextArea(log, 25, 80, TextArea.SCROLLBARS_VERTICAL_ONLY);
        logArea.setEditable(false);
        logArea.setBackground(Color.white);
        setLayout(new BorderLayout());
        add(logArea, BorderLayout.CENTER);
        pack();
    }

    public void appendLog(String message) {
        logArea.append(message);
        // A position past the end puts the caret at the end, scrolling to the newest text.
        logArea.setCaretPosition(logArea.getText().length() + 8192);
    }

    public void clearLog() {
        logArea.setText("");
        // The frame is released as well as emptied.
        dispose();
    }
}
