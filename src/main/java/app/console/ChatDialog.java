/*
 * Builds and manages one AWT chat dialog attached to the frame that encloses a given component.
 * getDialog creates the window on first use, and setDialogVisible, appendMessage and closeDialog
 * all work on that same instance; appendMessage makes the dialog visible before writing to it.
 * Lines typed into the input field are sent through the current RfbProtocol session's
 * writeClientCutText, prefixed with a user@host(description) label. The host part comes from the
 * local host name, or from a socket opened to the server URL when that name is localhost.
 * setSession swaps the session and refreshes the label and title if the dialog already exists.
 */
package app.console;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

public class ChatDialog {

    /**
     * Only stores the three arguments; no AWT component is created until getDialog runs.
     */
    public ChatDialog(Component component, PrintStream logStream, URL url) {
        parentComponent = null;
        dialog = null;
        session = null;
        localName = null;
        serverUrl = null;
        parentComponent = component;
        log = logStream;
        serverUrl = url;
    }

    /**
     * Builds the components only while the dialog field is null and returns the same Dialog
     * afterwards; hiding does not reset the field, so a later call reuses the earlier window and
     * its text.
     */
    public Window getDialog() {
        if (dialog == null) {
            inputField = new TextField(40);
            inputField.addActionListener(new InputListener());
            messageArea = new TextArea("", 10, 60, TextArea.SCROLLBARS_VERTICAL_ONLY);
            messageArea.setEditable(false);
            // Gives the read-only message area the same background color as the input field.
            messageArea.setBackground(inputField.getBackground());
            Panel panel = new Panel();
            panel.setLayout(new BorderLayout());
            nameLabel = new Label(getSenderLabel());
            beepCheckbox = new Checkbox("Beep", false);
            panel.add(nameLabel, "West");
            panel.add(inputField, "Center");
            panel.add(beepCheckbox, "East");
            // walks the parent component itself up to its enclosing frame
            for (; !(parentComponent instanceof Frame) && null != (parentComponent = parentComponent.getParent());) {
            }

            // The cast depends on the walk above having stopped at a Frame; from here on
            // parentComponent is that frame, and setDialogVisible positions the dialog against it.
            dialog = new Dialog((Frame) parentComponent);
            dialog.setLayout(new BorderLayout());
            dialog.add(messageArea, "Center");
            dialog.add(panel, "South");
            dialog.setTitle(getDialogTitle());
            dialog.pack();
            dialog.addWindowListener(new DialogWindowListener(this));
        }
        return dialog;
    }

    /**
     * Label and title are refreshed only when the dialog exists; otherwise getDialog reads the new
     * session when it builds them. Passing null brings back the "unknown" description and the "not
     * connected" title.
     */
    public void setSession(RfbProtocol protocol) {
        session = protocol;
        if (null != dialog) {
            nameLabel.setText(getSenderLabel());
            dialog.setTitle(getDialogTitle());
        }
    }

    public void setDialogVisible(boolean visible) {
        Window window = getDialog();
        // Aligns the dialog's bottom-right corner with the frame's, and only when the dialog is
        // not already showing. For a frame at (100, 50) sized 800x600 and a dialog of 500x250, the
        // dialog goes to (100+800-500, 50+600-250) = (400, 400).
        if (visible && !window.isShowing()) {
            Point point = parentComponent.getLocationOnScreen();
            Dimension parentSize = parentComponent.getSize();
            Dimension dialogSize = window.getSize();
            point.translate(parentSize.width - dialogSize.width, parentSize.height - dialogSize.height);
            window.setLocation(point);
        }
        if (visible) {
            if (!window.isVisible()) {
                window.setVisible(visible);
            }
        } else {
            // Hiding also disposes the dialog, but the object stays in the field, and the next
            // visible call shows it again.
            window.setVisible(visible);
            window.dispose();
        }
    }

    public void appendMessage(String message) {
        setDialogVisible(true);
        messageArea.append(message + '\n');
        // The offset is always larger than the text length, and AWT then puts the caret at the end
        // of the text, which scrolls the area to the newest line.
        messageArea.setCaretPosition(8192 + messageArea.getText().length());
        if (beepCheckbox.getState()) {
            Toolkit.getDefaultToolkit().beep();
        }
        // Gives keyboard focus back to the input field after each incoming message.
        inputField.requestFocus();
    }

    public void closeDialog() {
        if (dialog != null) {
            dialog.setVisible(false);
            dialog.dispose();
        }
    }

    /**
     * The host name is cached in localName and looked up again only while it is null or equals
     * UNKNOWN_HOST. With user name u, host h and no session the result is u@h(unknown). If reading
     * user.name throws, the prefix is left empty.
     */
    private String getSenderLabel() {
        if (null == localName || localName.equals(UNKNOWN_HOST)) {
            try {
                localName = InetAddress.getLocalHost().getHostName();
                if (localName.equals("localhost")) {
                    localName = lookupLocalHostName();
                }
            } catch (Exception exception) {
                localName = lookupLocalHostName();
            }
        }
        String description = session == null ? "unknown" : session.description;
        String userPrefix;
        try {
            userPrefix = System.getProperty("user.name") + '@';
        } catch (Exception exception) {
            userPrefix = "";
        }
        return userPrefix + localName + "(" + description + ")";
    }

    /**
     * Connects to the server URL's host, on port 443 for https or 80 for anything else when the
     * URL has no port. It then takes the name of the local address that connection used. On
     * failure, if the exception message contains a double quote, the text between the first and
     * last quote becomes the name; otherwise the name is UNKNOWN_HOST, so getSenderLabel tries
     * again on its next call.
     */
    private String lookupLocalHostName() {
        String name = null;
        Socket socket = null;
        try {
            String host = serverUrl.getHost();
            int port = serverUrl.getPort();
            if (port < 0) {
                if (serverUrl.getProtocol().equals("https")) {
                    port = 443;
                } else {
                    port = 80;
                }
            }
            socket = new Socket(host, port);
            name = socket.getLocalAddress().getHostName();
            socket.close();
        } catch (Exception exception) {
            String message = exception.getMessage();
            int quote = message.indexOf('"');
            if (quote >= 0) {
                name = message.substring(quote + 1, message.lastIndexOf('"'));
            } else {
                name = UNKNOWN_HOST;
                System.out.println("ERROR: no local hostname: " + exception);
            }
        }
        // Covers the path where an exception followed the socket's creation; errors from close are
        // ignored.
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
        return name;
    }

    private String getDialogTitle() {
        // Without a session the title uses the translated "not connected"; with one it uses the
        // session's configured host.
        String serverName = session == null ? Messages.translate("not connected") : session.options.host;
        return serverName + " Chat";
    }

    private static final String UNKNOWN_HOST = "unknown";
    private Component parentComponent;
    private PrintStream log;
    private Dialog dialog;
    private RfbProtocol session;
    private TextArea messageArea;
    private TextField inputField;
    private Label nameLabel;
    private Checkbox beepCheckbox;
    private String localName;
    private URL serverUrl;

    class InputListener
            implements ActionListener {

        /**
         * Runs when Enter is pressed in the input field. The label text, "=> " and the typed text
         * go out as one cut-text message. The field is cleared only after a successful write, so
         * the typed text stays when an IOException is logged (ReadOnlyRfbProtocol always throws
         * one here).
         */
        public void actionPerformed(ActionEvent event) {
            if (null != session) {
                try {
                    session.writeClientCutText(nameLabel.getText() + "=> " + inputField.getText());
                    inputField.setText("");
                } catch (IOException ex) {
                    log.println(Messages.translate("WARNING: Chat:") + " " + ex);
                }
            } else {
                log.println(Messages.translate("WARNING: Chat not connected!"));
            }
        }

        InputListener() {
        }
    }

}
