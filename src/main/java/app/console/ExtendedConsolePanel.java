/*
 * Console panel variant with the widest option layout: three button rows, with the full-screen
 * buttons in row 1 and sync and mouse mode in row 2. It also adds the monitor-only and exclusive
 * menu items. PanelFactory creates this variant. It sets adjustKeyCodes and lowers each key code
 * by 10, so 65 becomes 55.
 */
package app.console;

import java.awt.BorderLayout;

public class ExtendedConsolePanel extends ServerConsolePanelBase {

    protected void buildMenus() {
        addMonitorOnlyItem();
        addExclusiveItem();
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
        addDriveRedirButton(0, BorderLayout.WEST);
        addAutoAdjustButton(0, BorderLayout.EAST);
        addFullScreenButton(1, BorderLayout.WEST);
        addFullScreenStretchButton(1, BorderLayout.CENTER);
        addFullScreenResizeButton(1, BorderLayout.EAST);
        addSyncButton(2, BorderLayout.WEST);
        addMouseModeButton(2, BorderLayout.EAST);
    }

    public int adjustKeyCode(int keyCode) {
        return keyCode - 10;
    }
}
