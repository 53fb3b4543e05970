/*
 * The narrow console panel: it adds the shared menu items, except video settings and refresh
 * video. It places three option buttons in row 1 and uses a label width threshold of 320.
 */
package app.console;

public class ServerConsoleNarrowPanel extends ServerConsolePanelBase {

    protected void buildMenus() {
        addMonitorOnlyItem();
        addExclusiveItem();
        addScreenshotItem();
        addReadabilityItem();
        addScalingMenu();
        addMouseHandlingMenu();
        addLocalCursorItem();
        addChatItem();
        addSoftKbdMenu();
        addLocalKbdMenu();
        addKvmHotkeyItems();
        // Set only after every item has been added.
        this.menusBuilt = true;
    }

    /**
     * No auto-adjust button, and the drive redirection button takes row 1, West.
     */
    protected void buildOptionsMenu() {
        addDriveRedirButton(1, "West");
        addSyncButton(1, "Center");
        addMouseModeButton(1, "East");
    }

    protected int getLabelWidthThreshold() {
        return 320;
    }
}
