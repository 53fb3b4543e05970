package app.console;

public class ServerConsoleWidePanel extends ServerConsolePanelBase {
    /**
     * Compared with the narrow panel, this adds the video settings and refresh video items.
     * menusBuilt is set only after every item exists.
     */
    protected void buildMenus() {
        addMonitorOnlyItem();
        addExclusiveItem();
        addScreenshotItem();
        addReadabilityItem();
        addScalingMenu();
        addMouseHandlingMenu();
        addLocalCursorItem();
        addChatItem();
        addVideoSettingsItem();
        addRefreshVideoItem();
        addSoftKbdMenu();
        addLocalKbdMenu();
        addKvmHotkeyItems();
        this.menusBuilt = true;
    }

    protected void buildOptionsMenu() {
        addDriveRedirButton(0, "East");
        addAutoAdjustButton(1, "West");
        addSyncButton(1, "Center");
        addMouseModeButton(1, "East");
    }

    /**
     * Shifts every key code down by 10; for example, 30 becomes 20.
     */
    public int adjustKeyCode(int keyCode) {
        return keyCode - 10;
    }
}
