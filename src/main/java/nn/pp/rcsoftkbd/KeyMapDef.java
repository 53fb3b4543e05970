package nn.pp.rcsoftkbd;

/**holds the mapping def for one key
 */
public class KeyMapDef
{
  public short keyCode;
  public String label; // content of key as seen by user, ie: "A", "Up" etc.
  public short imageIndex; // index of the key image, or NO_IMAGE if the label is drawn as text

  /**
   * With any other imageIndex the key shows that image rather than the label text.
   */
  final public static short NO_IMAGE=-1;

  /**
   * The casts to short drop the high bits, so key codes and indexes must stay within
   * -32768..32767.
   */
  public KeyMapDef(int keyCode, String label, int imageIndex)
  {
    this.keyCode=(short)keyCode;
    this.label=label;
    this.imageIndex=(short)imageIndex;
  }

  public KeyMapDef(int keyCode, String label)
  {
    this(keyCode, label, NO_IMAGE);
  }

}
