package nn.pp.rckbd;

public class KeyboardEvent
{
	public int keycode;
	
	public static final boolean PRESSED = true;
	public static final boolean RELEASED = false;

	/**
	 * Flag and keysym share one int, e.g. 0x8000 | 42 = 0x802A means key 42 is pressed.
	 */
	public static final int KEY_PRESSED = 0x8000; // this key is currently pressed
	public static final int KEY_MASK = 0x7FFF; // mask for event keysym

	KeyboardEvent(int keycode)
	{
		this.keycode = keycode;
	}
}
