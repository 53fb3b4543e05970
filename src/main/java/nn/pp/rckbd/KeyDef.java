package nn.pp.rckbd;

import java.util.Hashtable;

/**
 * Definition of one key of a KbdLayout: key number, page and position and size (in cells) on the
 * soft keyboard, the code sent to the remote side and the modifier type.
 * <P>
 * Modifier types: 0 = no modifier, 1 = modifier held while pressed (Shift, Ctrl, Alt, ...),
 * 3 = locking modifier toggled by each press (CapsLock, NumLock).
 */
public class KeyDef {

	/**
	 * The "no modifier" table key; every KbdMapping answers it with its main table.
	 */
	public static final Short SHORTNOP = Short.valueOf((short) -1);

	public static final int NO_MODIFIER = 0;

	public static final int MODIFIER = 1;

	public static final int PERMANENT_MODIFIER = 3;

	/**
	 * Key number, as produced by the key translators
	 */
	public short keynr;

	/**
	 * Page of the soft keyboard the key is shown on
	 */
	public byte page;

	/**
	 * Position and size in cells
	 */
	public int pos_x;

	public int pos_y;

	public int size_x;

	public int size_y;

	/**
	 * Code sent for this key
	 */
	public int keycode;

	/**
	 * 0, 1 or 3, see above
	 */
	public int modifierType;

	/**
	 * A key of size 1x1 that is not a modifier
	 */
	public KeyDef(int keynr, int page, int pos_x, int pos_y, int keycode) {
		this(keynr, page, pos_x, pos_y, 1, 1, keycode, NO_MODIFIER);
	}

	public KeyDef(int keynr, int page, int pos_x, int pos_y, int size_x, int size_y, int keycode,
			int modifierType) {
		this.keynr = (short) keynr;
		this.page = (byte) page;
		this.pos_x = pos_x;
		this.pos_y = pos_y;
		this.size_x = size_x;
		this.size_y = size_y;
		this.keycode = keycode;
		this.modifierType = modifierType;
	}

	/**
	 * @return true for modifiers and locking modifiers
	 */
	public boolean isModifier() {
		return modifierType == MODIFIER || modifierType == PERMANENT_MODIFIER;
	}

	/**
	 * @return true for locking modifiers (CapsLock, NumLock)
	 */
	public boolean isPermanentModifier() {
		return modifierType == PERMANENT_MODIFIER;
	}

	/**
	 * Returns the code to send: the key code with KeyboardEvent.KEY_PRESSED set when down, the
	 * plain key code when up. The key holds no alternative codes, so the modifier state is not
	 * used.
	 */
	public int getKeyCode(Hashtable modifierOptions, boolean down, int modifierDepth) {
		if (down) {
			return keycode | KeyboardEvent.KEY_PRESSED;
		}
		return keycode;
	}
}
