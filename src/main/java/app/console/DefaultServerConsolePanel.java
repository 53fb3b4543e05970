/*
 * Builds a reduced console menu set: screenshot, scaling, readability and soft-keyboard entries,
 * with the extras, tools and options menus off and several button hooks left empty.
 */
package app.console;

public class DefaultServerConsolePanel extends ServerConsolePanelBase
{

	@Override
	protected void buildMenus()
	{
		addScreenshotItem();
		addScalingMenu();
		addReadabilityItem();
		extrasMenuEnabled = false;
		toolsMenuEnabled = false;
		optionsMenuEnabled = false;
		addSoftKbdMenu();
	}

	@Override
	protected void buildOptionsMenu()
	{

	}

	@Override
	public int adjustKeyCode(int keyCode)
	{
		// Shifts every key code down by ten, so 75 becomes 65.
		return keyCode - 10;
	}

	@Override
	protected void createMouseButton(boolean state)
	{

	}

	@Override
	protected void createWlanButton()
	{

	}

	@Override
	protected void createShareButton()
	{

	}

}
