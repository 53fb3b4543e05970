/*
 * Swiss French layout whose char and key-code tables hold exactly the same pairs as
 * KeyTranslator_de_CH. The two therefore translate identically and differ only in the locale they
 * return.
 */
package nn.pp.rckbd;

import java.awt.event.KeyEvent;
import java.util.Locale;

public class KeyTranslator_fr_CH extends KeyTranslator
{
	private static int charMappings[][] = 
	{
		{'§', 0},
		{'°', 0},

		{'\'', 11},
		{'?', 11},
		{'´', 11},

		{'^', 12},
		{'`', 12},
		{'~', 12},

		{'è', 25},
		{'ü', 25},
		{'[', 25},

		{'¨', 26},
		{'!', 26},
		{']', 26},

		{'é', 38},
		{'ö', 38},

		{'à', 39},
		{'ä', 39},
		{'{', 39},

		{'$', 40},
		{'£', 40},
		{'}', 40},

		{'<', 42},
		{'>', 42},
		{'\\', 42},

		{'-', 52},
		{'_', 52},
	};

	private static int keyMappings[][] = { 
		{KeyEvent.VK_Y, 43}, 
		{KeyEvent.VK_Z, 20}
	};

	/**
	 * Constructor
	 */
	public KeyTranslator_fr_CH()
	{
		addKeyTranslation(keyMappings);
		addCharTranslation(charMappings);
	}

	/**
	 * Returns the locale specific to the KeyTranslator implementation
	 * 
	 * @return Java locale
	 */
	public Locale getLocale()
	{
		return new Locale("fr", "CH");
	}
}
