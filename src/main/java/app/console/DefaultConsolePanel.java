/*
 * Console panel variant that fills the shared base's menus and option buttons with a fixed item
 * set, KVM hotkey items included, and shifts key codes down by ten.
 */
package app.console;

public class DefaultConsolePanel extends ServerConsolePanelBase
{
    protected void buildMenus()
    {
        addMonitorOnlyItem();
        addExclusiveItem();
        addScalingMenu();
        addMouseHandlingMenu();
        addLocalCursorItem();
        addVideoSettingsItem();
        addRefreshVideoItem();
        addSoftKbdMenu();
        addLocalKbdMenu();
        addKvmHotkeyItems();
        menusBuilt = true;
    }

    protected void buildOptionsMenu()
    {
        addDriveRedirButton(0, "East");
        addAutoAdjustButton(1, "West");
        addSyncButton(1, "Center");
        addMouseModeButton(1, "East");
    }

    /**
     * Example: keycode 75 yields 65; nothing checks the range, so codes below 10 come out
     * negative.
     */
    public int adjustKeyCode(int keycode)
    {
        return keycode - 10;
    }
}
