package nn.pp.rckbd;

/**
 * Base class of the key layouts. A layout holds the geometry, page, sent code and modifier type
 * of every key it knows. Subclasses are named "KbdLayout_" + getName() and loaded by KbdFactory
 * through their public no-argument constructor.
 */
public abstract class KbdLayout {

	/**
	 * @return the key definitions of this layout
	 */
	public abstract KeyDef[] getKeyDefs();

	/**
	 * @return the layout name, the suffix of the class name (e.g. "pc104")
	 */
	public abstract String getName();
}
