/*
 * Supplies the console panel; every call returns a new ExtendedConsolePanel.
 */
package app.console;

public class PanelFactory {

    static ServerConsolePanelBase createPanel() {
        return new ExtendedConsolePanel();
    }
}
