/*
 * An abstract AWT panel holding a URL and an RfbThread handler. It declares the callbacks that
 * subclasses must implement to show the options, status, timer state, screen size and session
 * configuration pushed to them. Locale and caption hooks default to doing nothing.
 */
package app.console;

import java.awt.Panel;
import java.net.URL;
import java.util.Locale;

public abstract class UrlPanelBase extends Panel {
	protected URL url;
	public RfbThread handler;

	public UrlPanelBase(URL url) {
		this.url = url;
	}

	/**
	 * The handler is stored as given and is public, so callers may also read it directly.
	 */
	public void setHandler(RfbThread h) {
		handler = h;
	}

	public abstract void setOptions(boolean sharing, boolean viewOnly, boolean scale, boolean useRepeats, String userPasswd);

	public abstract void applyStatus(HistoryRecord status);

	public abstract void applyState(TimerState state);

	public abstract void applySize(int w, int h, int colors);

	public abstract void applyConfig(SessionInfo config);

	public void applyLocale(Locale locale) {
	}

	public void setCaption(String caption) {
	}

	public void show() {
		super.show();
	}

	public void hide() {
		super.hide();
	}
}
