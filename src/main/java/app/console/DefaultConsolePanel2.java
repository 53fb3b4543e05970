/*
 * Console panel variant with a fixed menu set and a two-row option button layout. It turns on the
 * inherited adjustKeyCodes flag and lowers key codes by 10.
 */
package app.console;

import java.awt.BorderLayout;

public class DefaultConsolePanel2 extends ServerConsolePanelBase {

    protected void buildMenus() {
        addScreenshotItem();
        addScalingMenu();
        addMouseHandlingMenu();
        addLocalCursorItem();
        addVideoSettingsItem();
        addRefreshVideoItem();
        addSoftKbdMenu();
        addLocalKbdMenu();
        addKvmHotkeyItems();
        adjustKeyCodes = true;
    }

    protected void buildOptionsMenu() {
        addDriveRedirButton(0, BorderLayout.EAST);
        addAutoAdjustButton(1, BorderLayout.WEST);
        addSyncButton(1, BorderLayout.CENTER);
        addMouseModeButton(1, BorderLayout.EAST);
    }

    public int adjustKeyCode(int keyCode) {
        // Subtracts 10 from every key code; 65 becomes 55.
        return keyCode - 10;
    }
}
