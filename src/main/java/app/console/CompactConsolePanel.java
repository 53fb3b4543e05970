/*
 * Console panel variant that fills the base class's menus and option buttons through its add
 * hooks. Video settings and the auto-adjust button are added only when videoControlsDisabled is
 * false. The auto-adjust button is added in onSetupComplete rather than in buildOptionsMenu, at
 * row 1 west.
 */
package app.console;

import java.awt.BorderLayout;

public class CompactConsolePanel extends ServerConsolePanelBase {

    protected void buildMenus() {
        addMonitorOnlyItem();
        addExclusiveItem();
        addScreenshotItem();
        addReadabilityItem();
        addScalingMenu();
        addMouseHandlingMenu();
        addLocalCursorItem();
        addChatItem();
        if (!videoControlsDisabled) {
            addVideoSettingsItem();
        }
        addSoftKbdMenu();
        addLocalKbdMenu();
        addKvmHotkeyItems();
    }

    protected void buildOptionsMenu() {
        addDriveRedirButton(0, BorderLayout.EAST);
        addSyncButton(1, BorderLayout.CENTER);
        addMouseModeButton(1, BorderLayout.EAST);
    }

    protected void onSetupComplete() {
        if (!videoControlsDisabled) {
            addAutoAdjustButton(1, BorderLayout.WEST);
        }
    }
}
