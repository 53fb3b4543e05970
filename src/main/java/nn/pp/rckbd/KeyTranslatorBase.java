/*
 * Turns AWT key events into numeric codes using a char table and a key-code table. Subclasses fill
 * these tables with {input, code} pairs. Both tables are built once, on the first translation,
 * from the pairs queued up to then. When Config enables key location, right-side keys and numpad
 * keys are remapped after the lookup.
 */
package nn.pp.rckbd;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import app.console.Config;

/*
 * This class serves as a base class for all keyboard translators
 * 
 * Inherited by all implemented keyboard layouts.
 * Usage: instantiate the class and call translateKeyEvent() for every
 * AWT KeyEvent
 * 
 */
public abstract class KeyTranslatorBase {
	private Hashtable keyCodeTable = null;

	private Hashtable charTable = null;

	/**
	 * Each queued set is an int[][] with rows of {input, code}. buildTables sets both vectors to
	 * null, so adding a set after the first translation throws NullPointerException.
	 */
	private Vector keyTranslationSets = null;

	private Vector charTranslationSets = null;

	/**
	 * Created only when Config enables key location; while it is null, both the right-side remap
	 * and the numpad remap below are skipped.
	 */
	private KeyLocator keyLocator = null;

	public KeyTranslatorBase() {
		keyTranslationSets = new Vector();
		charTranslationSets = new Vector();
		if (Config.getInstance().keyLocatorEnabled()) {
			keyLocator = new KeyLocator();
		}
	}

	/**
	 * The one-argument form passes false, so it never applies the numpad remap.
	 */
	public Short translateKeyEvent(KeyEvent e) {
		return translateKeyEvent(e, false);
	}

	public Short translateKeyEvent(KeyEvent e, boolean numLock) {
		if (null == keyCodeTable)
			buildTables();

		Short ksKey = null;

		// see if we have a translation for the char
		char c = e.getKeyChar();
		Toolkit.getDefaultToolkit();
		// A char entry overrides any key-code entry, because the key code is tried only when the
		// char has no entry.
		ksKey = (Short) charTable.get(new Character(c));

		if (ksKey == null) {
			int keyCode = e.getKeyCode();
			ksKey = (Short) keyCodeTable.get(new Integer(keyCode));
		}

		if (ksKey != null && keyLocator != null) {

			// adjustments for keys on the right side of the keyboard
			if (keyLocator.locationOf(e) == KeyEvent.KEY_LOCATION_RIGHT) {
				// For KEY_LOCATION_RIGHT only codes 41, 54, 55 and 105 change, e.g. 55 becomes 57;
				// every other code passes through unchanged.
				switch (ksKey.intValue()) {

				case 41:
					ksKey = new Short((short) 53);
					break;

				case 54:
					ksKey = new Short((short) 58);
					break;

				case 55:
					ksKey = new Short((short) 57);
					break;

				case 105:
					ksKey = new Short((short) 107);
					break;

				default:
					break;
				}
			}
		}

		// On a numpad key with numLock set, codes in the first group are kept and 75 to 84 are
		// remapped, e.g. 75 becomes 100. Any other code, including a key with no table entry,
		// becomes 92.
		if (numLock && keyLocator != null && keyLocator.locationOf(e) == KeyEvent.KEY_LOCATION_NUMPAD) {
			// remap numpad keys; keys not listed here become 92

			if (ksKey == null)
				ksKey = new Short((short) 92);

			switch (ksKey.intValue()) {

			case 27:
			case 78:
			case 85:
			case 86:
			case 87:
			case 88:
			case 89:
			case 90:
			case 91:
			case 92:
			case 93:
			case 94:
			case 95:
			case 96:
			case 97:
			case 99:
			case 100:
			case 101:
				break;

			case 75:
				ksKey = new Short((short) 100);
				break;
			case 76:
				ksKey = new Short((short) 86);
				break;
			case 77:
				ksKey = new Short((short) 88);
				break;
			case 79:
				ksKey = new Short((short) 95);
				break;
			case 80:
				ksKey = new Short((short) 97);
				break;
			case 81:
				ksKey = new Short((short) 87);
				break;
			case 82:
				ksKey = new Short((short) 91);
				break;
			case 83:
				ksKey = new Short((short) 96);
				break;
			case 84:
				ksKey = new Short((short) 93);
				break;

			default:
				ksKey = new Short((short) 92);
				break;
			}
		}

		return ksKey;
	}

	protected void addKeyTranslation(int[][] map) {
		keyTranslationSets.addElement(map);
	}

	protected void addCharTranslation(int[][] map) {
		charTranslationSets.addElement(map);
	}

	public abstract Locale getLocale();

	/**
	 * Sets are merged in the order they were added, and Hashtable.put replaces an existing entry,
	 * so a later pair for the same key or char wins. Codes are cast to short.
	 */
	private void buildTables() {
		// build keycode table
		keyCodeTable = new Hashtable();

		// build char table
		charTable = new Hashtable();

		for (int nbrSet = 0; nbrSet < keyTranslationSets.size(); nbrSet++) {
			int mappings[][] = (int[][]) keyTranslationSets.elementAt(nbrSet);
			for (int nbrkc = 0; nbrkc < mappings.length; nbrkc++) {
				keyCodeTable.put(new Integer(mappings[nbrkc][0]), new Short((short) mappings[nbrkc][1]));
			}
		}

		for (int nbrSet = 0; nbrSet < charTranslationSets.size(); nbrSet++) {
			int mappings[][] = (int[][]) charTranslationSets.elementAt(nbrSet);
			for (int nbrkc = 0; nbrkc < mappings.length; nbrkc++) {
				charTable.put(new Character((char) mappings[nbrkc][0]), new Short((short) mappings[nbrkc][1]));
			}
		}

		keyTranslationSets = null;
		charTranslationSets = null;
	}

	public class KeyLocator {
		int locationOf(KeyEvent e) {
			return e.getKeyLocation();
		}
	}
}
