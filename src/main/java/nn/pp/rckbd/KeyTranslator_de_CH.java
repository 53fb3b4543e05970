/*
 * Swiss German layout: the key-code entries swap Y and Z, and the char table maps the layout's
 * symbols and accented letters. Both are queued in the constructor, before the base class builds
 * its tables.
 */
package nn.pp.rckbd;

import java.awt.event.KeyEvent;
import java.util.Locale;

public class KeyTranslator_de_CH extends KeyTranslator
{

	/**
	 * Several characters share one code, e.g. '-' and '_' both give 52.
	 */
	private static int charTranslations[][] = 
	{
		{'§', 0}, {'°', 0},
		
		{'\'', 11}, 
		{'?', 11}, {'´', 11}, 
		
		{'^', 12}, {'`', 12},
		{'~', 12}, 
		
		{'è', 25}, {'ü', 25},
		{'[', 25},
		
		{'¨', 26}, {'!', 26}, {']', 26}, 
		
		{'é', 38}, {'ö', 38}, {'à', 39}, 
		{'ä', 39}, {'{', 39},

		{'$', 40}, {'£', 40},
		{'}', 40},

		{'<', 42}, 
		{'>', 42}, 
		{'\\', 42},
		
		{'-', 52},
		{'_', 52}
	};
	
	private static int keyTranslations[][] = 
	{
		{KeyEvent.VK_Y, 43}, {KeyEvent.VK_Z, 20}
	};
	
	/**
	 * Constructor
	 */
	public KeyTranslator_de_CH()
	{
		addKeyTranslation(keyTranslations);
		addCharTranslation(charTranslations);
	}
	/**
	 * Returns the locale specific to the KeyTranslator implementation
	 * 
	 * @return Java locale
	 */
	public Locale getLocale()
	{
		return new Locale("de", "CH");
	}
}
