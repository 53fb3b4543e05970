/*
 * Norwegian layout: key-code entries for plus, quote and minus, plus a char table for the layout's
 * letters and symbols. Because chars are looked up first, typing 'ø' or 'Ø' yields 38 whatever key
 * code the event carries.
 */
package nn.pp.rckbd;

import java.awt.event.KeyEvent;
import java.util.Locale;

public class KeyTranslator_no extends KeyTranslator
{
	private static int charMappings[][] = 
	{
		{'§', 0},
		{'|', 0},
		
		{'\\', 12},
		{'´', 12},
		{'`', 12},
		
		{'å', 25},
		{'Å', 25},
		
		{'¨', 26},
		{'^', 26},
		{'~', 26},
		
		{'ø', 38},
		{'Ø', 38},
		{'æ', 39},
		{'Æ', 39},
		{'<', 42},
		{'>', 42}
		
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
	public KeyTranslator_no()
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
		return new Locale("no", "NO");
	}
}
