package app.console;

/**
 * Console panel with the standard menus and option buttons.
 */

public class ServerConsolePanel extends ServerConsolePanelBase {
    /**
     * Populate menus.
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

        // Set only after every menu item has been added.
        menusBuilt = true;
    }

    /**
     * Populate options panel.
     */
    protected void buildOptionsMenu() {
        // The drive redirection button alone uses index 0; the other three share index 1 at West,
        // Center and East.
        addDriveRedirButton(0, "East");
        addAutoAdjustButton(1, "West");
        addSyncButton(1, "Center");
        addMouseModeButton(1, "East");
    }

}
