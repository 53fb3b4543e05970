/*
 * Swedish layout: the same three key-code entries as the Norwegian translator, plus its own char
 * table. Because chars are looked up first, typing 'ä' or 'Ä' yields 39 whatever key code the
 * event carries.
 */
package nn.pp.rckbd;

import java.awt.event.KeyEvent;
import java.util.Locale;

public class KeyTranslator_sv extends KeyTranslator
{
	private static int charMappings[][] = 
	{
		{'§', 0},
		{'½', 0},
		
		{'´', 12},
		{'`', 12},
		
		{'å', 25},
		{'Å', 25},
		
		{'¨', 26},
		{'^', 26},
		{'~', 26},
		
		{'ö', 38},
		{'Ö', 38},

		{'ä', 39},
		{'Ä', 39},
		
		{'<', 42},
		{'>', 42},
		{'|', 42},
	};	
	
	private static int keyMappings[][] = 
	{
		{KeyEvent.VK_PLUS, 11},
		{KeyEvent.VK_QUOTE, 40},
		
		{KeyEvent.VK_MINUS, 52},
	};
	
	/**
	 * Constructor
	 */
	public KeyTranslator_sv()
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
		return new Locale("sv", "SE");
	}
}
