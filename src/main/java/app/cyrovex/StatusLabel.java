/*
 * AWT label showing redirection status: "Not connected" at first, then a translated "Using Drive "
 * or "Using " prefix followed by a name.
 */
package app.cyrovex;

import java.awt.Label;

import app.console.Messages;

class StatusLabel extends Label {
    StatusLabel () {
        showNotConnected ();
    }

    void showNotConnected () {
        setText (Messages.translate ("Not connected"));
    }

    void showDrive (String driveName) {
        setText (Messages.translate ("Using Drive ") + driveName);
    }

    void showUsing (String name) {
        setText (Messages.translate ("Using ") + name);
    }

}
