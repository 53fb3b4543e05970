package nn.pp.rcsoftkbd;

/**holds the mapping def for one key
 */
public class KeyMapDef
{
  public short keyCode;
  public String label; // content of key as seen by user, ie: "A", "Up" etc.
  public short modifier; // index of the key image, or NO_MODIFIER if the label is drawn as text

  /**
   * Any other modifier value is an image index rather than text.
   */
  final public static short NO_MODIFIER=-1;

  /**
   * The casts to short drop the high bits, so key codes and indexes must stay within
   * -32768..32767.
   */
  public KeyMapDef(int keyCode, String label, int modifier)
  {
    this.keyCode=(short)keyCode;
    this.label=label;
    this.modifier=(short)modifier;
  }

  public KeyMapDef(int keyCode, String label)
  {
    this(keyCode, label, NO_MODIFIER);
  }

}
