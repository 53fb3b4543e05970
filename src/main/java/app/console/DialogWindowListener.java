/*
 * Window listener that turns a close request on the chat dialog into setDialogVisible(false) on
 * its ChatDialog, which hides and disposes the window.
 */
package app.console;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowListener extends WindowAdapter {

    DialogWindowListener(ChatDialog dialog) {
        owner = dialog;
    }

    public void windowClosing(WindowEvent e) {
        owner.setDialogVisible(false);
    }

    private final ChatDialog owner;
}
