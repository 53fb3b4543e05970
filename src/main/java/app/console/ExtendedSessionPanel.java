/*
 * Appends the addExclusiveItem entry after the inherited menus are built.
 */
package app.console;

public class ExtendedSessionPanel extends DefaultConsolePanel2
{
    protected void buildMenus()
    {
        super.buildMenus();
        addExclusiveItem();
    }
}
