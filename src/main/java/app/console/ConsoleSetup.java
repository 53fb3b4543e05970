/*
 * Builds its own menu set from inherited add-methods without calling the superclass's buildMenus,
 * adding the keyboard menus and hotkey items last, then sets menusBuilt.
 */
package app.console;

/**
 *
 * Creates more menu items
 *
 */
public class ConsoleSetup extends ExtendedConsolePanel
{
    protected void buildMenus()
    {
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

        menusBuilt = true;
    }
}
