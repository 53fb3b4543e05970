/*
 * Console panel variant that places toolbarPanel north and bottomPanel south and returns null for
 * every other layout slot except west. The west slot holds the options label, popup labels for the
 * hotkey and KVM menus when they have items, the button panel and, if enabled, an extra control
 * pair. It reports itself read-only, disallows full screen, and passes status-label show and hide
 * to statusIndicator as a connected flag.
 */
package app.console;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Panel;

public class MouseHotkeyConsolePanel extends ServerConsolePanelBase
{
    /**
     * When true, getWestComponent also adds optionalControl and optionalLabel, which must be set
     * before then.
     */
    protected boolean showOptionalControls = false;
    protected Component optionalControl;
    protected Component optionalLabel;
    protected ModeListener statusIndicator;

    protected void buildMenus()
    {
        addMonitorOnlyItem();
        addExclusiveItem();
        addScreenshotItem();
        addReadabilityItem();
        addScalingMenu();
        addMouseHandlingMenu();
        addChatItem();
        addVideoSettingsItem();
        addRefreshVideoItem();
        addSoftKbdMenu();
        addLocalKbdMenu();
        menusBuilt = true;
    }

    protected void buildOptionsMenu()
    {
        addDriveRedirButton(0, "East");
        addAutoAdjustButton(1, "West");
        addSyncButton(1, "Center");
        addMouseModeButton(1, "East");
    }

    protected Component getCenterComponent()
    {
        return null;
    }

    protected Component getTitleComponent()
    {
        return null;
    }

    protected Component getEastComponent()
    {
        return null;
    }

    protected void addNorthPanel()
    {
        add(toolbarPanel, "North");
    }

    protected void addSouthPanel()
    {
        add(bottomPanel, "South");
    }

    protected Component getSouthComponent()
    {
        return null;
    }

    protected Component getWestComponent()
    {
        Container panel = new Panel(new FlowLayout());
        panel.add(optionsLabel);
        // The casts expect hotkeyMenu and kvmMenu to be HotkeyMenu instances; a menu with no items
        // gets no label.
        if(!((HotkeyMenu)hotkeyMenu).hasNoItems())
            panel.add(new PopupMenuLabel(hotkeyMenu));
        if(!((HotkeyMenu)kvmMenu).hasNoItems())
            panel.add(new PopupMenuLabel(kvmMenu));
        panel.add(buttonPanel);
        if(showOptionalControls)
        {
            panel.add(optionalControl);
            panel.add(optionalLabel);
        }
        return panel;
    }

    protected Component getButtonPanelComponent()
    {
        return null;
    }

    protected String getMouseHotkeyMessage()
    {
        return Messages.translate("Please define a mouse hotkey in \"User Console\" Settings.");
    }

    protected boolean isReadOnlyMode()
    {
        return true;
    }

    protected void onSetupComplete()
    {
        toolbarPanel.setBackground(Color.gray);
    }

    public void relocateStatusLabel()
    {
    }

    /**
     * Hiding the label marks the indicator connected and showing it marks it disconnected;
     * statusIndicator must be assigned before either runs.
     */
    protected void hideStatusLabel()
    {
        statusIndicator.setConnected(true);
    }

    protected void showStatusLabel()
    {
        statusIndicator.setConnected(false);
    }

    public boolean supportsFullScreen()
    {
        return false;
    }
}
