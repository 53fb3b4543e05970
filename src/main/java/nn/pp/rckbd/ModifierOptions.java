package nn.pp.rckbd;

/**
 * A held modifier in KeyEventHandler: its key definition and whether it was pressed on the
 * physical keyboard (KeyEventHandler.KEYBOARD) or the soft keyboard (KeyEventHandler.SOFTKEYBOARD).
 */
class ModifierOptions {

	KeyDef keydef;

	Boolean source;

	ModifierOptions(KeyDef keydef, Boolean source) {
		this.keydef = keydef;
		this.source = source;
	}
}
