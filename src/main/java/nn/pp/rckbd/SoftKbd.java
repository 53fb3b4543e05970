package nn.pp.rckbd;

import java.awt.Component;
import java.awt.Window;
import java.util.Locale;

/**
 * A soft keyboard on screen, driven by a KeyEventHandler. Created by KbdFactory.getSoftKbd.
 */
public interface SoftKbd {

	/**
	 * Initializes the soft keyboard with its handler, mapping locale and title.
	 *
	 * @param listening enables mouse and key input if true
	 */
	void init(KeyEventHandler handler, Locale locale, String title, boolean listening);

	/**
	 * Changes to the given layout
	 */
	void setLayout(KbdLayout layout);

	/**
	 * Changes to the layout of the given name
	 */
	void setLayout(String layoutName);

	/**
	 * Changes the label mapping to the given locale
	 */
	void setMapping(Locale locale);

	/**
	 * Shows a key as pressed (down) or released
	 */
	void setClicked(Short keynr, boolean down);

	/**
	 * Shows the labels of the table for the given modifier (KeyDef.SHORTNOP: main table)
	 */
	void changeModifier(Short modifier);

	/**
	 * @return true if the key is in the layout and the mapping has a table for it
	 */
	boolean hasMapping(Short key);

	/**
	 * @return the label of a key in the table of the given modifier, or null
	 */
	String getKeyString(Short keyCode, Short modifier);

	/**
	 * @return the soft keyboard in a window owned by the frame of parent
	 */
	Window getAsWindow(Component parent);
}
